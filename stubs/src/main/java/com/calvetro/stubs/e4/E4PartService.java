// Stand-in for RAP's E4 renderer and part service: renders the main window of the application model (Shell, main
// menu, tool controls of the top/bottom trim bars, part sash containers, part stacks as CTabFolders, parts made
// with the real DI in a part context holding their Composite) and plays EPartService on it: a part made from its
// descriptor is shown in the stack tagged with the descriptor's category, else in the first stack (a descriptor
// that does not allow multiple parts shows its existing part); closing its tab removes it from the model.
package com.calvetro.stubs.e4;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.commands.internal.HandlerServiceImpl;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.commands.MParameter;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.MContext;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.MUILabel;
import org.eclipse.e4.ui.model.application.ui.SideValue;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainerElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindowElement;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuSeparator;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.IPartListener;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class E4PartService implements EPartService {

	private final IEclipseContext appContext;
	private final EModelService modelService;
	private final IContributionFactory factory;
	private final List<IPartListener> listeners = new CopyOnWriteArrayList<>();
	private MWindow window;
	private MPart activePart;

	E4PartService(IEclipseContext appContext) {
		this.appContext = appContext;
		modelService = appContext.get(EModelService.class);
		factory = appContext.get(IContributionFactory.class);
	}

	Shell render(MWindow window) {
		this.window = window;
		IEclipseContext context = context(window, appContext.createChild(window.getElementId()));
		Shell shell = new Shell(appContext.get(Display.class), SWT.SHELL_TRIM);
		shell.setText(label(window));
		GridLayout layout = new GridLayout();
		layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
		shell.setLayout(layout);
		window.setWidget(shell);
		context.set(Shell.class, shell);
		context.set(IServiceConstants.ACTIVE_SHELL, shell);
		if (window.getMainMenu() != null)
			shell.setMenuBar(menu(window.getMainMenu(), new Menu(shell, SWT.BAR)));
		trimBars(SideValue.TOP, shell);
		Composite area = new Composite(shell, SWT.NONE);
		area.setLayout(new FillLayout());
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (MWindowElement child : window.getChildren())
			render(child, area);
		trimBars(SideValue.BOTTOM, shell);
		context.activate();
		shell.setMaximized(true);
		shell.open();
		return shell;
	}

	/** Puts the element into the context under each of its model interfaces, as the E4 renderer does. */
	private static IEclipseContext context(MContext element, IEclipseContext context) {
		put(context, element, element.getClass().getInterfaces());
		element.setContext(context);
		return context;
	}

	private static void put(IEclipseContext context, Object element, Class<?>[] interfaces) {
		for (Class<?> type : interfaces) {
			context.set(type.getName(), element);
			put(context, element, type.getInterfaces());
		}
	}

	private static String label(MUILabel element) {
		return element.getLabel() == null ? "" : element.getLabel();
	}

	/**
	 * Only sash containers, part stacks and parts get widgets here; a placeholder, area or
	 * perspective stack in the model renders nothing, whereas the E4 renderer shows them and their
	 * contents.
	 */
	private void render(MUIElement element, Composite parent) {
		if (!element.isToBeRendered())
			return;
		if (element instanceof MPartSashContainer sash) {
			SashForm form = new SashForm(parent, sash.isHorizontal() ? SWT.HORIZONTAL : SWT.VERTICAL);
			element.setWidget(form);
			List<Integer> weights = new ArrayList<>();
			for (MPartSashContainerElement child : sash.getChildren()) {
				render(child, form);
				if (child.isToBeRendered() && child.getContainerData() != null)
					weights.add(Integer.valueOf(child.getContainerData()));
			}
			if (weights.size() == form.getWeights().length)
				form.setWeights(weights.stream().mapToInt(Integer::intValue).toArray());
		} else if (element instanceof MPartStack stack) {
			CTabFolder folder = new CTabFolder(parent, SWT.BORDER);
			element.setWidget(folder);
			folder.addListener(SWT.Selection, event -> activate((MPart) event.item.getData()));
			folder.addCTabFolder2Listener(new CTabFolder2Adapter() {
				@Override
				public void close(CTabFolderEvent event) {
					event.doit = false;
					hidePart((MPart) event.item.getData());
				}
			});
			MStackElement selected = stack.getSelectedElement();
			for (MStackElement child : stack.getChildren())
				if (child.isToBeRendered() && child instanceof MPart part) {
					tab(part);
					if (selected == null)
						selected = part;
				}
			if (selected != null)
				bringToTop((MPart) selected);
		} else if (element instanceof MPart part) {
			create(part, new Composite(parent, SWT.NONE));
		}
	}

	private CTabItem tab(MPart part) {
		CTabFolder folder = (CTabFolder) part.getParent().getWidget();
		for (CTabItem item : folder.getItems())
			if (item.getData() == part)
				return item;
		CTabItem item = new CTabItem(folder, part.isCloseable() ? SWT.CLOSE : SWT.NONE);
		item.setData(part);
		item.setText(label(part));
		((Notifier) part).eAdapters().add(new AdapterImpl() {
			@Override
			public void notifyChanged(Notification notification) {
				if (!item.isDisposed())
					item.setText(label(part));
			}
		});
		return item;
	}

	private void create(MPart part, Composite composite) {
		composite.setLayout(new FillLayout(SWT.VERTICAL));
		IEclipseContext context = part.getContext() != null ? part.getContext()
				: window.getContext().createChild(part.getElementId());
		context(part, context).set(Composite.class, composite);
		part.setWidget(composite);
		part.setObject(factory.create(part.getContributionURI(), context));
	}

	private void trimBars(SideValue side, Shell shell) {
		if (window instanceof MTrimmedWindow trimmed)
			for (MTrimBar bar : trimmed.getTrimBars())
				if (bar.getSide() == side && bar.isToBeRendered()) {
					Composite composite = new Composite(shell, SWT.NONE);
					composite.setLayout(new FillLayout());
					composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
					bar.setWidget(composite);
					for (MTrimElement element : bar.getChildren())
						if (element instanceof MToolControl control && control.isToBeRendered()) {
							Composite parent = new Composite(composite, SWT.NONE);
							parent.setLayout(new FillLayout());
							IEclipseContext local = EclipseContextFactory.create();
							local.set(Composite.class, parent);
							local.set(MToolControl.class, control);
							control.setObject(factory.create(control.getContributionURI(), window.getContext(), local));
						}
				}
	}

	private Menu menu(MMenu model, Menu menu) {
		for (MMenuElement element : model.getChildren()) {
			if (!element.isToBeRendered() || !element.isVisible())
				continue;
			MenuItem item = new MenuItem(menu, element instanceof MMenu ? SWT.CASCADE
					: element instanceof MMenuSeparator ? SWT.SEPARATOR : SWT.PUSH);
			item.setText(label(element));
			if (element instanceof MMenu submenu)
				item.setMenu(menu(submenu, new Menu(item)));
			else if (element instanceof MMenuItem menuItem)
				item.addListener(SWT.Selection, event -> execute(menuItem));
		}
		return menu;
	}

	/** A handled item runs its command's handler with the item's parameters, a direct item its own class. */
	private void execute(MMenuItem item) {
		if (item instanceof MHandledMenuItem handled) {
			Map<String, Object> parameters = new HashMap<>();
			for (MParameter parameter : handled.getParameters())
				parameters.put(parameter.getName(), parameter.getValue());
			IEclipseContext staticContext = EclipseContextFactory.create();
			appContext.get(EHandlerService.class).executeHandler(appContext.get(ECommandService.class)
					.createCommand(handled.getCommand().getElementId(), parameters), staticContext);
			if (staticContext.get(HandlerServiceImpl.HANDLER_EXCEPTION) instanceof Exception e)
				e.printStackTrace();
			staticContext.dispose();
		} else if (item instanceof MDirectMenuItem direct) {
			if (direct.getObject() == null)
				direct.setObject(factory.create(direct.getContributionURI(), appContext));
			ContextInjectionFactory.invoke(direct.getObject(), Execute.class, appContext.getActiveLeaf());
		}
	}

	private void fire(Consumer<IPartListener> event) {
		for (IPartListener listener : listeners)
			event.accept(listener);
	}

	@Override
	public void addPartListener(IPartListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removePartListener(IPartListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void activate(MPart part) {
		activate(part, true);
	}

	@Override
	public void activate(MPart part, boolean requiresFocus) {
		bringToTop(part);
		MPart old = activePart;
		activePart = part;
		part.getContext().activateBranch();
		if (old != part) {
			if (old != null)
				fire(listener -> listener.partDeactivated(old));
			fire(listener -> listener.partActivated(part));
		}
		// @Focus is called whatever requiresFocus says, while E4 moves focus into the part only
		// when it is true.
		ContextInjectionFactory.invoke(part.getObject(), Focus.class, part.getContext(), null);
	}

	/** Selects the part's tab, making the part on first showing. */
	@Override
	public void bringToTop(MPart part) {
		MElementContainer<MUIElement> stack = part.getParent();
		if (!(stack.getWidget() instanceof CTabFolder folder))
			return;
		MUIElement shown = stack.getSelectedElement();
		CTabItem item = tab(part);
		if (item.getControl() == null) {
			Composite composite = new Composite(folder, SWT.NONE);
			item.setControl(composite);
			create(part, composite);
		}
		folder.setSelection(item);
		stack.setSelectedElement(part);
		if (shown != part) {
			if (shown instanceof MPart hidden)
				fire(listener -> listener.partHidden(hidden));
			fire(listener -> listener.partVisible(part));
			fire(listener -> listener.partBroughtToTop(part));
		}
	}

	@Override
	public MPart findPart(String id) {
		return (MPart) modelService.find(id, window);
	}

	@Override
	public Collection<MPart> getParts() {
		return modelService.findElements(window, null, MPart.class);
	}

	@Override
	public MPart getActivePart() {
		return activePart;
	}

	@Override
	public boolean isPartVisible(MPart part) {
		return part.getParent() != null && part.getParent().getSelectedElement() == part;
	}

	@Override
	public MPart createPart(String partDescriptorId) {
		return modelService.createPart(modelService.getPartDescriptor(partDescriptorId));
	}

	@Override
	public MPart showPart(String id, PartState partState) {
		MPart part = findPart(id);
		return showPart(part != null ? part : createPart(id), partState);
	}

	@Override
	public MPart showPart(MPart part, PartState partState) {
		MPartDescriptor descriptor = modelService.getPartDescriptor(part.getElementId());
		MPart shown = descriptor != null && !descriptor.isAllowMultiple() ? findPart(part.getElementId()) : null;
		if (shown != null)
			part = shown; // a descriptor that does not allow multiple parts keeps its one part
		else if (part.getParent() == null) {
			List<MPartStack> stacks = descriptor == null || descriptor.getCategory() == null ? List.of()
					: modelService.findElements(window, null, MPartStack.class, List.of(descriptor.getCategory()));
			(stacks.isEmpty() ? modelService.findElements(window, null, MPartStack.class) : stacks).get(0)
					.getChildren().add(part);
		}
		// CREATE only adds the tab here, and the part's object is made when its tab is first
		// selected; E4 creates the part's contents at once without showing it.
		if (partState == PartState.ACTIVATE)
			activate(part);
		else if (partState == PartState.VISIBLE)
			bringToTop(part);
		else
			tab(part);
		return part;
	}

	@Override
	public void hidePart(MPart part) {
		hidePart(part, false);
	}

	/** Closes the part: @PreDestroy, its widgets and context go, and it leaves the model. */
	@Override
	public void hidePart(MPart part, boolean force) {
		// force is ignored, and every hidden part is taken out of the model; E4 keeps a hidden
		// part in the model with toBeRendered off and removes only parts tagged removeOnHide.
		if (part == activePart) {
			activePart = null;
			fire(listener -> listener.partDeactivated(part));
		}
		fire(listener -> listener.partHidden(part));
		if (part.getContext() != null)
			part.getContext().dispose();
		if (part.getWidget() != null)
			((Control) part.getWidget()).dispose();
		CTabItem item = tab(part);
		MElementContainer<MUIElement> stack = part.getParent();
		if (stack.getSelectedElement() == part)
			stack.setSelectedElement(null);
		stack.getChildren().remove(part);
		item.dispose(); // selects the next tab, which activates its part
		part.setContext(null);
		part.setObject(null);
		part.setWidget(null);
	}

	/**
	 * From here on each method throws, whereas the E4 part service requests activation, shares
	 * parts through placeholders, saves dirty parts and switches perspectives.
	 */
	@Override
	public void requestActivation() {
		throw new UnsupportedOperationException();
	}

	@Override
	public MPlaceholder createSharedPart(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MPlaceholder createSharedPart(String id, boolean force) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<MPart> getDirtyParts() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean savePart(MPart part, boolean confirm) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean saveAll(boolean confirm) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void switchPerspective(MPerspective perspective) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Optional<MPerspective> switchPerspective(String perspectiveId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPartOrPlaceholderInPerspective(String elementId, MPerspective perspective) {
		throw new UnsupportedOperationException();
	}
}
