// Stand-in for the bank's CORE web-services library (core.*, not served): attachments of a response.
package core.webservices.attachments;

import java.io.ByteArrayOutputStream;

public interface CoreAttachmentsIF {

	void escribirAttachments(ByteArrayOutputStream respuesta) throws Exception;
}
