/*
 * Stores pipeline metadata as string properties and inherits Properties, so it can be loaded and
 * saved like any properties table. Typed getters and setters wrap fixed keys. Tags, categories and
 * characteristics are each kept as one lowercase, semicolon-joined string. Every constructor seeds
 * those three keys with empty strings, so the add and has methods read them without a null check.
 */
package com.calvetro.workflow;

import com.calvetro.utils.StringUtils;

import java.util.Properties;

public class WorkflowMetadata extends Properties {
	private static final long serialVersionUID = 3225511559141988863L;

	public static final String TemplateID_KEY = "TemplateID";

	static final String TAG_KEY = "Tags";

	static final String CATS_KEY = "Categories";

	static final String CHAR_KEY = "Characteristics";

	static final String ID_KEY = "PipelineID";

	static final String DESC_KEY = "Desc";

	static final String AUTHOR_KEY = "Author";

	static final String Ref_KEY = "Ref";

	static final String NAME_KEY = "Name";

	public WorkflowMetadata() {
		super();
		setProperty(TAG_KEY, "");
		setProperty(CHAR_KEY, "");
		setProperty(CATS_KEY, "");
	}

	/**
	 * Uses the same id for both PipelineID and TemplateID; setTemplateId can later give the
	 * template a different value.
	 */
	public WorkflowMetadata(String pipelineID) {
		super();
		setProperty(ID_KEY, pipelineID);
		setProperty(TemplateID_KEY, pipelineID);
		setProperty(TAG_KEY, "");
		setProperty(CHAR_KEY, "");
		setProperty(CATS_KEY, "");
	}

	public WorkflowMetadata(int pipelineID) {
		super();
		setProperty(ID_KEY, "" + pipelineID);
		setProperty(TemplateID_KEY, "" + pipelineID);
		setProperty(TAG_KEY, "");
		setProperty(CHAR_KEY, "");
		setProperty(CATS_KEY, "");
	}

	public String getPipelineID() {
		return this.getProperty(ID_KEY);
	}

	public void setPipelineID(String id) {
		this.setProperty(ID_KEY, id);
	}

	public void setDesc(String desc) {
		this.setProperty(DESC_KEY, desc);
	}

	public String getDesc() {
		return this.getProperty(DESC_KEY);
	}

	public void setAuthor(String author) {
		this.setProperty(AUTHOR_KEY, author);
	}

	public String getAuthor() {
		return this.getProperty(AUTHOR_KEY);
	}

	public void setRef(String ref) {
		this.setProperty(Ref_KEY, ref);
	}

	public String getRef() {
		return this.getProperty(Ref_KEY);
	}

	public void setName(String name) {
		this.setProperty(NAME_KEY, name);
	}

	public String getName() {
		return this.getProperty(NAME_KEY);
	}

	/**
	 * Appends with no duplicate check and always with a leading separator, so adding "rna" to an
	 * empty list stores ";rna". An empty value is ignored.
	 */
	public void addChar(String prob) {
		if (prob.isEmpty())
			return;
		String chars = getProperty(CHAR_KEY);
		chars += (";" + prob.toLowerCase());
		setProperty(CHAR_KEY, chars);

	}

	/**
	 * Substring test against the whole joined string, so "rna" also matches a stored "rnaseq", and
	 * an empty argument always matches.
	 */
	public boolean hasChars(String prob) {
		String chars = getProperty(CHAR_KEY);
		if (chars.contains(prob.toLowerCase()))
			return true;
		return false;
	}

	/**
	 * Skips an empty value or one already present as an exact entry. The first tag is stored
	 * without a separator and later ones follow ";", so "dna" then "RNA" gives "dna;rna".
	 */
	public void addTag(String tag) {
		if (tag.isEmpty())
			return;
		String tags = getProperty(TAG_KEY);
		if (containsItem(tags, tag.toLowerCase()))
			return;

		if (tags.isEmpty())
			tags = tag.toLowerCase();
		else
			tags += (";" + tag.toLowerCase());
		setProperty(TAG_KEY, tags);

	}

	/**
	 * A blank argument returns false before the substring test. Like hasChars, the test also
	 * matches partial entries.
	 */
	public boolean hasTag(String tag) {
		if (StringUtils.isBlank(tag))
			return false;
		String tags = getProperty(TAG_KEY);
		if (tags.contains(tag.toLowerCase()))
			return true;
		return false;
	}

	private static boolean containsItem(String list, String item) {
		for (String entry : list.split(";"))
			if (entry.equals(item))
				return true;
		return false;
	}

	public void setTemplateId(String pipelineID) {
		this.setProperty(TemplateID_KEY, pipelineID);

	}

	public String getTemplateId() {
		return this.getProperty(TemplateID_KEY);
	}

	/**
	 * The duplicate check here is a substring test, so "seq" is not added once "rnaseq" is stored.
	 */
	public void addCategory(String cat) {
		if (cat.isEmpty())
			return;
		String cats = getProperty(CATS_KEY);
		if (cats.contains(cat.toLowerCase()))
			return;

		if (cats.isEmpty())
			cats = cat.toLowerCase();
		else
			cats += (";" + cat.toLowerCase());
		setProperty(CATS_KEY, cats);

	}

	public boolean hasCategory(String cat) {

		String cats = getProperty(CATS_KEY);
		if (cats.contains(cat.toLowerCase()))
			return true;
		return false;
	}

}
