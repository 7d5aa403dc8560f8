// Stand-in for the bank's CORE web-services library (core.*, not served): a response sent as a MIME
// multipart (SOAP with attachments) keeps only its SOAP part in the buffer, and each attachment is
// written to the directory of the CORE configuration key WEBSERVICES.ATTACHMENTS.RUTA, named by its
// file name or Content-ID. A plain SOAP response is left as it is.
package core.webservices.attachments.base;

import core.webservices.attachments.CoreAttachmentsIF;
import core.webservices.configuracion.CoreConfiguracion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import javax.mail.BodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class CoreAttachmentsBase implements CoreAttachmentsIF {

	public void escribirAttachments(ByteArrayOutputStream respuesta) throws Exception {
		byte[] datos = respuesta.toByteArray();
		String texto = new String(datos, "ISO-8859-1").trim();
		if (!texto.startsWith("--")) return;
		String limite = texto.substring(2, texto.indexOf('\n')).trim();
		MimeMultipart partes = new MimeMultipart(new ByteArrayDataSource(datos, "multipart/related; boundary=\"" + limite + "\""));
		String ruta = CoreConfiguracion.getDato("WEBSERVICES.ATTACHMENTS.RUTA");
		if (partes.getCount() > 1 && ruta == null) {
			throw new Exception("WEBSERVICES.ATTACHMENTS.RUTA is not configured");
		}
		for (int i = 1; i < partes.getCount(); i++) {
			BodyPart parte = partes.getBodyPart(i);
			String[] id = parte.getHeader("Content-ID");
			String nombre = parte.getFileName() != null ? parte.getFileName()
					: id != null ? id[0].replaceAll("[<>]", "") : "adjunto" + i;
			try (InputStream in = parte.getInputStream(); OutputStream out = new FileOutputStream(new File(ruta, new File(nombre).getName()))) {
				in.transferTo(out);
			}
		}
		byte[] soap = partes.getBodyPart(0).getInputStream().readAllBytes();
		respuesta.reset();
		respuesta.write(soap);
	}
}
