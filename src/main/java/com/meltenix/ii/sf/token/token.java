/*
 * Builds SOAP requests to a remote authentication service that either generate a one-time code for
 * a user or validate a code the user supplies. The caller first sets the user identifier, the
 * endpoint address and, for validation, the code through the setters; each request method then
 * reads them back through the getters. Each call opens its own connection, fills a header element
 * with operation, callerId, callDetail and version and a body element with the request fields,
 * sends it synchronously, then pulls one text value out of the reply. Any exception is printed and
 * the method returns an empty string.
 */
package com.meltenix.ii.sf.token;

import com.meltenix.ii.sf.operacion.OpGestion;

import java.net.URL;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the request inputs as public fields shared by both request methods, so the matching
 * setters must run before solicitatoken or validatoken is called.
 */
public class token extends OpGestion {
/**
 * Sent three times per request: as the body user element, as the header callerId, and appended to
 * the header callDetail text.
 */
public String id;
/**
 * Parsed into a URL only when a request is sent, so a null or malformed value surfaces as a caught
 * exception and an empty result.
 */
public String uriid;
/**
 * Read only by validatoken, which sends it as the body otc element.
 */
public String otc;


        public void setid (String id)
        {
          this.id = id;
        }

        public String getid ()
        {
         return id;
        }

        public void seturi (String uriid)
        {
          this.uriid = uriid;
        }

        public String geturi ()
        {
         return uriid;
        }

        public void setotc (String otc)
        {
          this.otc = otc;
        }

        public String getotc ()
        {
         return otc;
        }


        /**
         * Returns the value read from the first generateOTCResponse element of the reply body; an
         * empty string means an exception occurred somewhere in building, sending or reading.
         */
        public String solicitatoken() throws Exception {
		// Starts empty so the exception path returns an empty string rather than null.
		String otcGenerado = "";

		try {
			// Get the cedula and the endpoint from the fields
			String Cedula = getid();
			String Uri = geturi();
		

			// Create SOAP Connection
			SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory
					.newInstance();
			SOAPConnection connection = soapConnectionFactory
					.createConnection();

			// Create a MessageFactory to build the default format
			// of SOAP Message objects
			MessageFactory factory = MessageFactory.newInstance();
			// Create a message from the factory
			SOAPMessage message = factory.createMessage();

			// Get SOAP parts
			SOAPPart soapPart = message.getSOAPPart();

			// Create SOAP namespace
			String serverURI = "http://ws.veritran.net/vtAuthServer";

			// SOAP Envelope
			SOAPEnvelope envelope = soapPart.getEnvelope();
			// Declares the vta prefix once on the envelope so the header and body request
			// elements, created with that prefix and namespace, serialize under it.
			envelope.addNamespaceDeclaration("vta", serverURI);

			// SOAP header 
			SOAPHeader header = message.getSOAPHeader();

			// SOAP Body
			SOAPBody body = message.getSOAPBody();

			SOAPFactory soapFactory = SOAPFactory.newInstance();

			// Create the names of the SOAP elements
			Name headerName = soapFactory.createName("vtAuthServerRequestHeader",
					"vta", "http://ws.veritran.net/vtAuthServer");
			// validatoken builds the same request with validateOTCRequest here and one extra otc
			// child in the body.
			Name bodyName = soapFactory.createName("generateOTCRequest", "vta",
					"http://ws.veritran.net/vtAuthServer");

			// Add BodyElement
			SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
			
			//Add vtAuthServerRequestHeader HeaderElement
			SOAPHeaderElement headerElement = header.addHeaderElement(headerName);

			Name name = soapFactory.createName("domain");
			// Child names are created without a namespace, so domain, user, otcSuite and
			// createUserFlag are unqualified and serialized in the order they are added.
			SOAPElement symbol = bodyElement.addChildElement(name);
			symbol.addTextNode("BNCO");
			
			name = soapFactory.createName("user");
			symbol = bodyElement.addChildElement(name);
			symbol.addTextNode(Cedula);
			
			name = soapFactory.createName("otcSuite");
			symbol = bodyElement.addChildElement(name);
			// validatoken sends this same literal, so a change here needs the same change there.
			symbol.addTextNode("VRTR-1:SHA1-MULT-NUM-8-0:T30M-B5");
			
			name = soapFactory.createName("createUserFlag");
			symbol = bodyElement.addChildElement(name);
			symbol.addTextNode("true");
			
			name = soapFactory.createName("operation");
			// The operation text generateOTC pairs with the generateOTCRequest body element;
			// validatoken sends validateOTC.
			symbol = headerElement.addChildElement(name);
			symbol.addTextNode("generateOTC");
			
			name = soapFactory.createName("callerId");
			symbol = headerElement.addChildElement(name);
			symbol.addTextNode(Cedula);
			
			name = soapFactory.createName("callDetail");
			symbol = headerElement.addChildElement(name);
			// No separator is added before the identifier, so id "123" gives "Creacion OTC -
			// NET123".
			symbol.addTextNode("Creacion OTC - NET"+Cedula);
			
			name = soapFactory.createName("version");
			symbol = headerElement.addChildElement(name);
			symbol.addTextNode ("2.1");
			
			
			message.writeTo(System.out);

			URL endpoint = new URL(Uri);

			SOAPMessage response = factory.createMessage();
			// Blocks until the reply arrives; the connection is closed straight after because the
			// reply message is read afterwards without it.
			response = connection.call(message, endpoint);
			connection.close();


			SOAPBody soapBody = response.getSOAPBody();

			// Build the name for the response element
			bodyName = soapFactory.createName("generateOTCResponse", "n",
					"http://ws.veritran.net/vtAuthServer/types");

			// Iterate through the response elements
			Iterator iterator = soapBody.getChildElements(bodyName);
			// Read the response parameter
			bodyElement = (SOAPBodyElement) iterator.next();
			// The reply is matched by local name and the .../types namespace; next() throws if no
			// such element exists, and getValue returns the text of this first child, or of its
			// own immediate child when it is an element.
			Node bodyElement1 = (Node) bodyElement.getFirstChild();
			otcGenerado = bodyElement1.getValue();

		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return otcGenerado;

	}
    

    /**
     * Returns the text read from the reply header rather than the body; an empty string means an
     * exception occurred.
     */
    public String validatoken ()throws Exception  {

   
    	String validate="";
		// Get the cedula, the endpoint and the OTC from the fields
		String Cedula = getid();
		String Uri = geturi();
		String otcnumber = getotc();


		try {

			// Create SOAP Connection
			SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory
					.newInstance();
			SOAPConnection connection = soapConnectionFactory
					.createConnection();

			// Create a MessageFactory to build the default format of SOAP
			// Message objects
			MessageFactory factory = MessageFactory.newInstance();
			// Create a message from the factory
			SOAPMessage message = factory.createMessage();

			// Object for SOAP parts
			SOAPPart soapPart = message.getSOAPPart();

			// Create SOAP namespace
			String serverURI = "http://ws.veritran.net/vtAuthServer";

			// SOAP Envelope
			SOAPEnvelope envelope = soapPart.getEnvelope();
			envelope.addNamespaceDeclaration("vta", serverURI);

			// SOAP Header 
			SOAPHeader header = message.getSOAPHeader();

			// Body
			SOAPBody body = message.getSOAPBody();

			SOAPFactory soapFactory = SOAPFactory.newInstance();

			// Create the names of the elements in SOAP Body part
			Name headerName = soapFactory.createName("vtAuthServerRequestHeader",
					"vta", "http://ws.veritran.net/vtAuthServer");
			Name bodyName = soapFactory.createName("validateOTCRequest", "vta",
					"http://ws.veritran.net/vtAuthServer");

			// Add BodyElement
			SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
			
			//Add vtAuthServerRequestHeader HeaderElement
			SOAPHeaderElement headerElement = header.addHeaderElement(headerName);

			Name name = soapFactory.createName("domain");
			SOAPElement symbol = bodyElement.addChildElement(name);
			symbol.addTextNode("BNCO");
			
			name = soapFactory.createName("user");
			symbol = bodyElement.addChildElement(name);
			symbol.addTextNode(Cedula);
			
			name = soapFactory.createName("otcSuite");
			symbol = bodyElement.addChildElement(name);
			symbol.addTextNode("VRTR-1:SHA1-MULT-NUM-8-0:T30M-B5");
			
			name = soapFactory.createName("createUserFlag");
			symbol = bodyElement.addChildElement(name);
			symbol.addTextNode("true");
			
			name = soapFactory.createName("otc");
			symbol = bodyElement.addChildElement(name);
			// The code under test is the only body field that the generate request does not send.
			symbol.addTextNode(otcnumber);
			
			
			name = soapFactory.createName("operation");
			symbol = headerElement.addChildElement(name);
			symbol.addTextNode("validateOTC");
			
			name = soapFactory.createName("callerId");
			symbol = headerElement.addChildElement(name);
			symbol.addTextNode(Cedula);
			name = soapFactory.createName("callDetail");
			symbol = headerElement.addChildElement(name);
			// Yields for id "123" the text "Validacion OTC - NET -123".
			symbol.addTextNode("Validacion OTC - NET -"+Cedula);
			
			name = soapFactory.createName("version");
			symbol = headerElement.addChildElement(name);
			symbol.addTextNode ("2.1");
			

			URL endpoint = new URL(Uri);
			
			SOAPMessage response = factory.createMessage();
			response = connection.call(message, endpoint);
			connection.close();
			
			// The validation outcome is taken from the reply header, not the body.
			header = response.getSOAPHeader();

			bodyName = soapFactory.createName("vtAuthServerResponseHeader", "n",
			"http://ws.veritran.net/vtAuthServer/types");

			// Get the first MessageElement from response HeaderElement
			Iterator iterator = header.getChildElements(bodyName);
			// Throws when the header lacks vtAuthServerResponseHeader in the .../types namespace,
			// which ends in the empty-string result.
			headerElement = (SOAPHeaderElement) iterator.next();
			// The lookup chain assumes element children with no whitespace text nodes between
			// them; a text node here or below fails a cast and is caught.
			Node bodyElement1 = (Node) headerElement.getFirstChild();
			(bodyElement1.getFirstChild()).getNodeValue();


			// NodeList for messages in response
			NodeList last = bodyElement1.getChildNodes();
			// Takes the first child of the first child of the header element and returns that
			// element's first text value.
			Element el = (Element) last.item(0);
			validate = el.getFirstChild().getNodeValue();

		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return validate;

	}

}
