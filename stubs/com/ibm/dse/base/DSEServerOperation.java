// Stand-in for IBM WSBCC com.ibm.dse.base.DSEServerOperation (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;

/**
 * A server operation built from its definition (Settings "files.operations", tag table
 * "tags.operations": tag name -&gt; operation class). Vocabulary:
 * <pre>
 * &lt;OperacionMulticanal id="om_x" operationContext="om_xCtx"&gt;    operationContext: context definition id
 *   &lt;refKColl refId="om_xData"/&gt;                    the context's data (a data definition)
 *   &lt;refFormat name="jspFormat" refId="fmtX"/&gt;       a format definition, found by name with getFormat
 *   &lt;refService refId="servicioCache" alias="cache" type="cache"/&gt;  a service in the context
 * &lt;/OperacionMulticanal&gt;
 * </pre>
 * For a self-defined operation (defined in its own file, see OperationExternalizer) the context,
 * data, formats and services are looked for in that file first, then in the global definitions.
 * A context is created for an operation that names none but has data or services.
 */
public class DSEServerOperation extends DSEOperation implements ServerOperation {
	/** created when first needed: the (String) constructors fill it before field initializers would run */
	private Hashtable formats;
	private boolean selfDefined;

	public DSEServerOperation() {
	}

	public DSEServerOperation(String anOperationName) throws IOException {
		super(anOperationName);
	}

	/** The operation anOperationName, its context chained under aParentContext. */
	public DSEServerOperation(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
		super(anOperationName);
		chainTo(aParentContext);
	}

	/** The operation anOperationName, its context chained under the live context aParentContext. */
	public DSEServerOperation(String anOperationName, String aParentContext)
			throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
		super(anOperationName);
		chainTo(Context.getContextNamed(aParentContext));
	}

	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		setContext(null);
		formats = new Hashtable();
		setName(aTag.getId());
		try {
			getExternalizer().tagWithId(getName());
		} catch (IOException e) {
			setIsSelfDefinedOperation(true);
		}
		String contextId = aTag.getAttrValue("operationContext");
		if (contextId != null && contextId.length() > 0)
			setContext((Context) fromDefinitions(Context.getExternalizer(), contextId));
		for (int i = 0; i < aTag.getSubTags().size(); i++) {
			Tag sub = (Tag) aTag.getSubTags().elementAt(i);
			if (sub.getName().equals("refKColl"))
				initializeDataFrom(sub);
			else if (sub.getName().equals("refFormat"))
				getFormats().put(sub.getAttrValue("name") != null ? sub.getAttrValue("name") : sub.getAttrValue("refId"),
						initializeFormatFrom(sub));
			else if (sub.getName().equals("refService"))
				initializeServiceFrom(sub);
		}
		return this;
	}

	/** An object from the definition anId: from this self-defined operation's file first, else from anExternalizer's files. */
	private Object fromDefinitions(Externalizer anExternalizer, String anId) throws IOException {
		if (isSelfDefinedOperation()) {
			try {
				return anExternalizer.convertTagToObject(getSelfDefinedOpTagInputStream(getName()).tagWithId(anId));
			} catch (IOException e) {
				// not in the operation's own file
			}
		}
		return anExternalizer.readObject(anId);
	}

	private Context ownContext() {
		if (getContext() == null) {
			Context c = new Context();
			c.setName(getName() + "Ctx");
			setContext(c);
		}
		return getContext();
	}

	/** The format of a &lt;refFormat refId="..."/&gt; sub-tag (a FormatElement or a HashtableFormat). */
	public Object initializeFormatFrom(Tag aTag) throws IOException {
		String id = aTag.getAttrValue("refId");
		if (id == null)
			throw new IOException("refFormat without refId in operation " + getName());
		return fromDefinitions(FormatElement.getExternalizer(), id);
	}

	/** Sets the context's data from a &lt;refKColl refId="..."/&gt; sub-tag. */
	public void initializeDataFrom(Tag aTag) throws IOException {
		String id = aTag.getAttrValue("refId");
		if (id == null)
			throw new IOException("refKColl without refId in operation " + getName());
		ownContext().setKeyedCollection((KeyedCollection) fromDefinitions(DataElement.getExternalizer(), id));
	}

	/** Adds to the context the service of a &lt;refService refId="..." alias="..." type="..."/&gt; sub-tag. */
	public void initializeServiceFrom(Tag aTag) throws IOException {
		String id = aTag.getAttrValue("refId");
		if (id == null)
			throw new IOException("refService without refId in operation " + getName());
		String alias = aTag.getAttrValue("alias");
		ownContext().addService(alias != null ? alias : id, aTag.getAttrValue("type"),
				(Service) fromDefinitions(Service.getExternalizer(), id));
	}

	/** Formats by name: FormatElements and HashtableFormats. */
	public Hashtable getFormats() {
		if (formats == null)
			formats = new Hashtable();
		return formats;
	}

	/** The format named aName. */
	public Object getFormat(String aName) throws DSEInvalidArgumentException {
		Object f = aName == null ? null : getFormats().get(aName);
		if (f == null)
			throw new DSEInvalidArgumentException(DSEException.harmless, aName, "No format " + aName + " in operation " + getName());
		return f;
	}

	public boolean isSelfDefinedOperation() {
		return selfDefined;
	}

	public void setIsSelfDefinedOperation(boolean aValue) {
		selfDefined = aValue;
	}

	/** Full name of the file of the self-defined operation anOperationName, or null if it has none. */
	public String getSgmlSelfDefinedOpFileName(String anOperationName) {
		String[] s = Settings.getSgmlSelfDefinedOperation(anOperationName);
		return s[1] == null ? null : new java.io.File(Externalizer.resolvePath(s[1], s[2])).getAbsolutePath();
	}

	/** The definitions of the file of the self-defined operation anOperationName. */
	public TagInputStream getSelfDefinedOpTagInputStream(String anOperationName) throws IOException {
		String f = getSgmlSelfDefinedOpFileName(anOperationName);
		if (f == null)
			throw new IOException(anOperationName + " is not a self-defined operation");
		return OperationExternalizer.fileStream(f);
	}
}
