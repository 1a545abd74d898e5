// Stand-in for the OSGi EventAdmin behind RAP's E4 IEventBroker, one per UI session: send() calls the handlers
// subscribed to the topic (a trailing * matches any rest) at once, post() later on the UI thread; its Supplier
// gives @EventTopic/@UIEventTopic parameters the event and calls their methods again on each event.
package com.calvetro.stubs.e4;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.di.IInjector;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.core.di.suppliers.ExtendedObjectSupplier;
import org.eclipse.e4.core.di.suppliers.IObjectDescriptor;
import org.eclipse.e4.core.di.suppliers.IRequestor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class E4EventBroker implements IEventBroker {

	private final Display display;
	private final List<Map.Entry<String, EventHandler>> handlers = new CopyOnWriteArrayList<>();
	private final Map<String, Event> current = new HashMap<>();

	E4EventBroker(Display display) {
		this.display = display;
	}

	@Override
	public boolean send(String topic, Object data) {
		Map<String, Object> properties = new HashMap<>();
		if (data != null)
			properties.put(DATA, data);
		Event event = new Event(topic, properties);
		for (Map.Entry<String, EventHandler> handler : handlers) {
			String t = handler.getKey();
			if (t.equals(topic) || t.endsWith("*") && topic.startsWith(t.substring(0, t.length() - 1)))
				handler.getValue().handleEvent(event);
		}
		return true;
	}

	@Override
	public boolean post(String topic, Object data) {
		display.asyncExec(() -> send(topic, data));
		return true;
	}

	@Override
	public boolean subscribe(String topic, EventHandler eventHandler) {
		return handlers.add(Map.entry(topic, eventHandler));
	}

	@Override
	public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headless) {
		// The filter and headless flag are ignored, so every handler runs on the sending thread;
		// the E4 broker matches the filter against the event and, unless headless, delivers on the
		// UI thread.
		return subscribe(topic, eventHandler);
	}

	@Override
	public boolean unsubscribe(EventHandler eventHandler) {
		return handlers.removeIf(handler -> handler.getValue().equals(eventHandler));
	}

	/** A method with an @EventTopic/@UIEventTopic parameter, subscribed to its topic. */
	record Subscriber(E4EventBroker broker, IRequestor requestor, String topic) implements EventHandler {
		@Override
		public void handleEvent(Event event) {
			broker.current.put(topic, event);
			requestor.resolveArguments(false);
			broker.current.remove(topic);
			requestor.execute();
		}
	}

	public static class Supplier extends ExtendedObjectSupplier {
		@Override
		public Object get(IObjectDescriptor descriptor, IRequestor requestor, boolean track, boolean group) {
			EventTopic eventTopic = descriptor.getQualifier(EventTopic.class);
			// @UIEventTopic is treated like @EventTopic here, while in E4 only @UIEventTopic
			// methods are called on the UI thread.
			String topic = eventTopic != null ? eventTopic.value() : descriptor.getQualifier(UIEventTopic.class).value();
			E4EventBroker broker = E4Workbench.current().broker;
			Map.Entry<String, EventHandler> subscriber = Map.entry(topic, new Subscriber(broker, requestor, topic));
			if (track && !broker.handlers.contains(subscriber))
				broker.handlers.add(subscriber);
			Event event = broker.current.get(topic);
			if (event == null)
				return IInjector.NOT_A_VALUE;
			return descriptor.getDesiredType() == Event.class ? event : event.getProperty(DATA);
		}
	}
}
