// Stand-in for IBM WSBCC com.ibm.dse.base.ServiceExternalizer (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;

/**
 * Externalizer of service definitions: Settings "files.services" lists the files, "tags.services"
 * maps each tag name to its Service class. One tag per service, its attributes being whatever the
 * class's initializeFrom reads ("id" always), e.g.
 * <pre>
 * &lt;services&gt;
 *   &lt;cache id="servicioCache"/&gt;
 *   &lt;mqConn id="mqHost" QMgrName="QM1" hostName="127.0.0.1" port="1414" channel="CH1" sendToQ="REQ" replyToQ="RESP"/&gt;
 * &lt;/services&gt;
 * </pre>
 * Contexts attach services with &lt;refService refId="servicioCache" alias="cache" type="..."/&gt;
 * (see Context). Each readObject builds a new service; its tag name is kept (Service.getTagName)
 * and a service whose initializeFrom set no name is named after the definition's id.
 */
public class ServiceExternalizer extends Externalizer {

	public ServiceExternalizer() {
		super("services");
	}

	protected Object initializeObject(Object anObject, Tag aTag) throws IOException {
		if (anObject instanceof Service)
			((Service) anObject).setTagName(aTag.getName());
		Object o = super.initializeObject(anObject, aTag);
		if (o instanceof Service && ((Service) o).getName() == null)
			((Service) o).setName(aTag.getId());
		return o;
	}
}
