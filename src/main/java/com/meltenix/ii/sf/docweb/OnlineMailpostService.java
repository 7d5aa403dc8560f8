/*
 * Builds DocWeb page descriptions from a DSE keyed collection and asks a DocWebService to render
 * them. Paths, units, printer and the trace flag come from tag attributes in initializeFrom (or
 * the setters), and getService copies them onto a new DocWebService on each execute call. execute
 * reads the paper size and control data once, takes the page count from ListaTB-SECUENCIA, and for
 * each page 1..N builds a DataPage with data items, logos, overlays and a DataPageFormat carrying
 * channels. It then adds each page to the service and calls invoqueDocWeb once at the end. The
 * trace flag is static, so it is shared by every instance.
 */
package com.meltenix.ii.sf.docweb;

import com.meltenix.ii.sf.docweb.docparts.Data;
import com.meltenix.ii.sf.docweb.docparts.DataChannel;
import com.meltenix.ii.sf.docweb.docparts.DataLogo;
import com.meltenix.ii.sf.docweb.docparts.DataPage;
import com.meltenix.ii.sf.docweb.docparts.DataPageFormat;
import com.meltenix.ii.sf.docweb.docparts.Overlay;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Componente de acceso a DocWeb.
 */
public class OnlineMailpostService extends Service
{
	/**
	 * Configuration strings stored by initializeFrom or the setters; getService copies each of
	 * them except outputTestDirectory onto every new DocWebService.
	 */
	private String aplication = null;
	private String absolutePath = null;
	private String docType = null;
	private String fileOverlayPath = null;
	private String imagesOverlayPath = null;
	private String imagesPath = null;
	private String imagesFilePath = null;
	private String filePageFormatPath = null;
	private String fileChannelPath = null;
	private String fileFontPath = null;
	private String fileMetricsPath = null;
	private String overlayImageType = null;
	private String dataFilePath = null;
	private String units = null;
	/**
	 * Held as a Float; the String overload of setPrinter parses the configured text into it.
	 */
	private Float printer = null;
	/**
	 * Joined with absolutePath and the caller's file name in invoqueDocWeb when output to a file
	 * is requested.
	 */
	private String outputTestDirectory = null;

	/**
	 * Static, so one setTrace call changes it for all instances; it is exposed through isTrace and
	 * setTrace.
	 */
	private static boolean trace = false;

	/**
	 * addCommonLogos.
	 *
	 * @param dataPage DataPage
	 * @param iColl IndexedCollection
	 * @throws DSEObjectNotFoundException If the property does not exist
	 */
	private void addCommonLogos(DataPage dataPage, IndexedCollection iColl) throws DSEObjectNotFoundException
	{
		try
		{
			int dataOnInput = -1;
			DataLogo logo = null;
			KeyedCollection kColl = null;

			trace("BEGIN addPageLogos.");

			// Rows are not filtered by page number, so every page built by execute receives every
			// row of the logo list.
			for (int i=0; i < iColl.size(); i++)
			{
				try
				{
					kColl = (KeyedCollection)iColl.getElementAt(i);
					// A missing XSN-LOGFICH key raises DSEObjectNotFoundException, which is
					// rethrown so execute can log it and pass it to its caller.
					dataOnInput = ((Number) kColl.getElementAt("XSN-LOGFICH").getValue()).intValue();
					logo = new DataLogo(dataOnInput);
					// Only value 1 fills the image name, type, units, position, scale and
					// rotation; 0 is only traced, and any other value leaves the logo with just
					// its constructor value.
					switch (dataOnInput)
					{
						case 0:
                            trace("AVISO (addPageLogos): XSN-LOGFICH=0 en ListaTB-LOGOTIPOS. No deber\u00eda venir");
							break;
						case 1:
							logo.setImageName((String) kColl.getElementAt("DES-NOMLOGO").getValue());
							logo.setImageType((String) kColl.getElementAt("XTI-TIPOIMAG").getValue());
							logo.setUnits((String) kColl.getElementAt("COD-UNILOGO").getValue());
							logo.setXPosition((Number) kColl.getElementAt("QNU-XLOGO").getValue());
							logo.setYPosition((Number) kColl.getElementAt("QNU-YLOGO").getValue());
							logo.setScale((Number) kColl.getElementAt("QNU-ESCALA").getValue());
							logo.setRotation((Number) kColl.getElementAt("QNU-ROTLOGO").getValue());
							break;
					}
					// Reached for every row whatever the switch did, so a row with XSN-LOGFICH 0
					// still adds a logo to the page.
					dataPage.addLogo(logo);
				}
				catch (DSEObjectNotFoundException dseonfe)
				{
					throw dseonfe;
				}
			}

			trace("END addPageLogos.");

		}
		catch (DocWebException dwe)
		{
			trace("Error addPageLogos:" + dwe.toString());
		}
	}

	/**
	 * addData.
	 *
	 * @param dataPage DataPage
	 * @param iColl IndexedCollection
	 * @throws DSEObjectNotFoundException If the property does not exist
	 */
	private void addData(DataPage dataPage, IndexedCollection iColl) throws DSEObjectNotFoundException
	{
		try
		{
			int dataOnInput = -1;
			Data data = null;
			KeyedCollection kColl = null;

			trace("BEGIN addData.");
			trace("addData, Num Ocurrencias: " + iColl.size());

			// As in addCommonLogos, no page filter is applied, so each page gets every
			// verification row.
			for (int i=0; i < iColl.size(); i++)
			{
				trace("addData, Ocurrencia: " + i);

				try
				{
					kColl = (KeyedCollection)iColl.getElementAt(i);
					// XSN-ENTFICH picks the source: 0 takes a data file name and key, 1 takes
					// inline text with rotation, RGB colour, font, units and X/Y position.
					dataOnInput = ((Number) kColl.getElementAt("XSN-ENTFICH").getValue()).intValue();
					trace("addData.dataOnInput: " + dataOnInput);
					// Built before the switch so that values other than 0 and 1 still yield a Data
					// object holding only the indicator.
					data = new Data(dataOnInput);
					switch (dataOnInput)
					{
						case 0:
							data.setDataFile((String)kColl.getElementAt("NOM-FICHDATO").getValue());
							trace("addData.dataFile: " + data.getDataFile());
							data.setDataKey((String)kColl.getElementAt("CLAVE-DATO").getValue());
							trace("addData.DataKey: " + data.getDataKey());
							break;
						case 1:
							data.setText((String)kColl.getElementAt("DES-DATVERIF").getValue());
							trace("addData.text: " + data.getText());
							data.setRotation((Number)kColl.getElementAt("QNU-ROTAC").getValue());
							trace("addData.rotatio: " + data.getRotation());
							data.setRedColor((Number)kColl.getElementAt("QNU-RED").getValue());
							trace("addData.Red: " + data.getRedColor());
							data.setBlueColor((Number)kColl.getElementAt("QNU-BLUE").getValue());
							trace("addData.Blue: " + data.getBlueColor());
							data.setGreenColor((Number)kColl.getElementAt("QNU-GREEN").getValue());
							trace("addData.Green: " + data.getGreenColor());
							data.setFont((String)kColl.getElementAt("COD-FUENTE").getValue());
							trace("addData.Font: " + data.getFont());
							data.setUnits((String)kColl.getElementAt("COD-UNIDATO").getValue());
							trace("addData.Units: " + data.getUnits());
							data.setXPsition((Number)kColl.getElementAt("QNU-XDATO").getValue());
							trace("addData.X: " + data.getXPsition());
							data.setYPosition((Number)kColl.getElementAt("QNU-YDATO").getValue());
							trace("addData.Y: " + data.getYPosition());
							break;
					}
				}
				catch (DSEObjectNotFoundException dseonfe)
				{
					throw dseonfe;
				}

				// Added after the switch for every row, including rows whose indicator matched no
				// case.
				dataPage.addData(data);
			}

			trace("END addData.");

		}
		catch (DocWebException dwe)
		{
		}
	}

	/**
	 * addDataChannels.
	 *
	 * @param dataPageFormat DataPageFormat
	 * @param iColl IndexedCollection
	 * @param indEntFich int
	 * @param strDatControl String
	 * @throws DSEObjectNotFoundException If the property does not exist
	 */
	private void addDataChannels(DataPageFormat dataPageFormat,IndexedCollection iColl, int indEntFich, String strDatControl) throws DSEObjectNotFoundException
	{

		// The three channel variables live outside the loop, so values found in earlier rows of
		// the same page carry over to later rows.
		KeyedCollection kColl = null;
		String elemento = null;
		int channelNumber = 0;
		DataChannel dataChannel1 = null;
		DataChannel dataChannel2 = null;
		DataChannel dataChannel3 = null;

		trace("BEGIN addDataChannels.");

		Hashtable listaDataChannels = new Hashtable();

		/*
		 * Canales 1 y 3, a partir de las ocurrencias de la página actual.
		 */
		for (int i=0;i< iColl.size(); i++)
		{
			boolean datosCanal3 = false; //Existen datos del Canal 3
			boolean datosCanal1 = false; //Existen datos del canal1

			try
			{
				kColl = (KeyedCollection) iColl.getElementAt(i);

				Number numPag = (Number) kColl.getElementAt("NUM-PAGINA").getValue();

				trace("##### addDataChannels [" + i + "]." +
						" numPag=" + numPag +
						", dataPageFormat.getPageNumber()=" + dataPageFormat.getPageNumber());

                //Si no estoy en la misma pagina continuo
				if (numPag.intValue() != dataPageFormat.getPageNumber())
				{
					trace("##### addDataChannels continue");
					continue;
				}

				trace("##### addDataChannels current page!!!");

				int dataOnInput = ((Number) kColl.getElementAt("IND-LITFICH").getValue()).intValue();   //Canal 1
				int indCand3 = ((Number) kColl.getElementAt("IND-CAN3FICH").getValue()).intValue();     //Canal 3

				String dataChannel03 = (String) kColl.getElementAt("DAT-CANAL3").getValue();      //Canal 3 (IND-CAN3FICH)
				// Channel 3 counts as present only when DAT-CANAL3 is non-null and non-empty.
				if (dataChannel03 != null && !dataChannel03.equals("")) //Si se han informado datos del canal3
					datosCanal3 = true;

				String channelFile = (String) kColl.getElementAt("NOM-LITFICH").getValue();  //Canal 1

                String clvLitFich01 = (String) kColl.getElementAt("CLV-LITFICH").getValue();  // Canal 1

                // Channel 1 needs both the file name and the key to be non-empty; one of them
                // alone is ignored.
                if (channelFile != null && !channelFile.equals("") &&
                    clvLitFich01 != null && !clvLitFich01.equals(""))
                { //Si se han informado datos del canal1
                    datosCanal1 = true;
                }

				/*
				 * Para cada página se pueden encontrar referencias de canal 1 y
				 * canal 3; sólo se crean los objetos si existen datos.
				 */
				if (datosCanal1)
				{
					trace("##### addDataChannels datosCanal 1");
					dataChannel1 = new DataChannel(1, dataOnInput);
					dataChannel1.setChannelFile(channelFile);
                    dataChannel1.setChannelKey(clvLitFich01);
				}

				if (datosCanal3)
				{
					trace("##### addDataChannels datosCanal 3");

					if (dataChannel3 == null)
					{
						dataChannel3 = new DataChannel(3, indCand3);
					}
					dataChannel3.addTextChain(dataChannel03);
				}
			}
			catch (DocWebException dwe)
			{
				trace("ERROR addDataChannels: " + dwe.toString());
			}
			catch (DSEObjectNotFoundException dseonfe)
			{
				throw dseonfe;
			}
		}


		/*
		 * Canal 2: se crea siempre y se le añaden las cadenas
		 * de control, si se han informado.
		 */
		String dataControl01 = strDatControl;  //Canal 2
		try
        {
            dataChannel2 = new DataChannel(2, indEntFich);
            if (dataControl01 != null && !dataControl01.equals("")) { //Si se han informado datos del canal2
                dataChannel2.addTextChain(dataControl01);
            }
        }
        catch (DocWebException dwex)
        {
            // If the constructor throws, dataChannel2 stays null and is still passed to addChannel
            // below.
            trace("##### Error: addDataChannels. " + dwex.toString());
        }

		/*
		 * Asociación de los canales al PageFormat
		 */
		trace("##### addDataChannels a\u00f1adiendo datosCanales");
		// Channels 1 and 3 are null when no row of this page supplied data for them, and they are
		// passed to addChannel as they are.
		dataPageFormat.addChannel(dataChannel1);
        dataPageFormat.addChannel(dataChannel2);
		dataPageFormat.addChannel(dataChannel3);

		trace("END addDataChannels.");
	}

	/**
	 * addOverlays.
	 *
	 * @param dataPage DataPage
	 * @param iColl IndexedCollection
	 * @return String
	 * @throws DSEObjectNotFoundException If the property does not exist
	 */
	private String addOverlays(DataPage dataPage, IndexedCollection iColl) throws DSEObjectNotFoundException
	{
		// Holds the DES-PAGEFORM of the first row on this page; it stays null when the page has no
		// rows.
		String pageFormatFilereturn = null;

		Overlay overlay = null;
		String strOverlay = null;

		KeyedCollection kColl = null;
		trace("BEGIN addOverlays.");

		for (int i=0; i < iColl.size(); i++)
		{
			try
			{
				kColl = (KeyedCollection)iColl.getElementAt(i);

				Number numPag =  (Number) kColl.getElementAt("NUM-PAGINA").getValue();

				//Si estoy en la misma página
				if (numPag.intValue() ==   dataPage.getPageNumber())
				{
					strOverlay = (String)kColl.getElementAt("DES-OVERLAY").getValue();

					/*
					 * Hay que retornar el fichero de PageFormat; se toma el de
					 * la primera ocurrencia de la página.
					 */
					if (pageFormatFilereturn == null)
					{
						pageFormatFilereturn = (String)kColl.getElementAt("DES-PAGEFORM").getValue();
					}

					// Only a null overlay name is skipped; an empty string still creates an
					// Overlay.
					if (strOverlay != null)
					{
						overlay = new Overlay(strOverlay);
						dataPage.addOverlay(overlay);
					}
				}
			}
			catch (DSEObjectNotFoundException dseonfe)
			{
				throw dseonfe;
			}
		}

		trace("END addOverlays.");

		// Null is possible because the page count is the highest page number. Example: rows for
		// pages 1 and 3 give three pages, and page 2 then has no page format file.
		return pageFormatFilereturn;
	}

	/**
     * addPageLogos.
     *
     * @param dataPage DataPage
     * @param iColl IndexedCollection
     * @throws DSEObjectNotFoundException If the property does not exist
     */
    private void addPageLogos(DataPage dataPage, IndexedCollection iColl) throws DSEObjectNotFoundException
    {
        try
        {
            int dataOnInput = -1;
            DataLogo logo = null;
            KeyedCollection kColl = null;

            trace("BEGIN addCommonLogos.");

            for (int i=0; i < iColl.size(); i++)
            {
                try {
                    kColl = (KeyedCollection)iColl.getElementAt(i);

                    //Si estoy en la misma página
                    int pageNumber = dataPage.getPageNumber();
                    int recordPageNumber = ((Number) kColl.getElementAt("NUM-PAGINA").getValue()).intValue();
                    // Unlike addCommonLogos, only rows belonging to the current page are used.
                    if (pageNumber == recordPageNumber)
                    {
                        // XSN-LOGFICH2 0 fills the logo from a file name and key; 1 is only
                        // traced, and the logo is added without image data.
                        dataOnInput = ((Number)kColl.getElementAt("XSN-LOGFICH2").getValue()).intValue();
                        logo = new DataLogo(dataOnInput);
                        switch (dataOnInput)
                        {
                        case 0:
                            logo.setImageFile(
                                    (String) kColl.getElementAt("NOM-FICHLOGO").getValue());
                            logo.setImageKey( (String) kColl.getElementAt("CLAVE-LOGO").
                                    getValue());
                            trace("AVISO: XSN-LOGFICH=0 en ListaTB-LOGOTIPOS. No deber\u00eda venir");
                            break;
                        case 1:
                            trace("AVISO: XSN-LOGFICH2=1 en ListaTB-SECUENCIA. No deber\u00eda venir");
                            break;
                        }
                        // One logo is added per matching row, whatever the indicator value was.
                        dataPage.addLogo(logo);

                    }
                }
                catch (DSEObjectNotFoundException dseonfe) {
                    throw dseonfe;
                }
            }

            trace("END addCommonLogos.");

        }
        catch (DocWebException dwe) {
            trace("Error addCommonLogos:" + dwe.toString());
        }
    }

	/**
	 * execute.
	 *
	 * @param kColl KeyedCollection
	 * @return DocWebOutput
	 * @throws DSEObjectNotFoundException If the property does not exist
	 */
	public DocWebOutput execute(KeyedCollection kColl) throws DSEObjectNotFoundException
	{
		// Delegates with file output turned off, so no file name is needed.
		return this.execute(kColl, false, null);
	}

	/**
	 * execute.
	 *
	 * @param kColl KeyedCollection
	 * @return DocWebOutput
	 * @throws DSEObjectNotFoundException If the property does not exist
	 */
	public DocWebOutput execute(KeyedCollection kColl, boolean outputToFile, String nameFile) throws DSEObjectNotFoundException
	{
		DocWebService theService = null;
		DocWebOutput theOutput = null;

        try
		{
			trace("BEGIN execute.");

			// A fresh service is configured on every call, so pages from earlier calls are not
			// carried into this one.
			theService = getService();

			// These header values are read once and shared by every page built below.
			Number xPapel = (Number) kColl.getElementAt("QNU-XPAPEL").getValue();
			Number yPapel = (Number) kColl.getElementAt("QNU-YPAPEL").getValue();
			String codUnipapel = (String) kColl.getElementAt("COD-UNIPAPEL").getValue();
			Number indEntFich= (Number) kColl.getElementAt("IND-ENTFICH").getValue();
			String datControl = (String) kColl.getElementAt("DAT-CONTROL").getValue();

			IndexedCollection iColl = (IndexedCollection)kColl.getElementAt("ListaTB-SECUENCIA");

			// An empty sequence list gives 0 pages; the loop then does not run, but DocWeb is
			// still invoked with no pages.
			int numPages = getNumPages(iColl);
			DataPage dataPage = null;
			for(int currentPageNumber = 1; currentPageNumber <= numPages; currentPageNumber++)
			{
				trace("execute: Tratando p\u00e1gina: " + currentPageNumber);
				dataPage = new DataPage(currentPageNumber);
				dataPage.setSizeX(xPapel);
				dataPage.setSizeY(yPapel);
				dataPage.setUnits(codUnipapel);

				// iColl is reused for each list in turn; the order of the reassignments decides
				// which list each helper receives.
				iColl= (IndexedCollection)kColl.getElementAt("ListaTB-VERIF");
				addData(dataPage, iColl);

				iColl= (IndexedCollection)kColl.getElementAt("ListaTB-LOGOTIPOS");
				addCommonLogos(dataPage, iColl);

                // Switched back to the sequence list, which addOverlays and addDataChannels below
                // also read.
                iColl = (IndexedCollection)kColl.getElementAt("ListaTB-SECUENCIA");
			    addPageLogos(dataPage, iColl);

				String pageFormatFile = null;
				// May be null when this page has no sequence rows; it is stored on the page format
				// as it is.
				pageFormatFile = addOverlays(dataPage, iColl);

				DataPageFormat dataPageFormat = new DataPageFormat(currentPageNumber);
				dataPageFormat.setPageFormatFile(pageFormatFile);

				addDataChannels(dataPageFormat,iColl, indEntFich.intValue(), datControl);

				dataPage.addDataPageFormat(dataPageFormat);

				// The page is added to the service only after all its parts are attached.
				theService.addPage(dataPage);
			}

			// Called once after the loop, so one DocWeb run renders every page.
			theOutput = invoqueDocWeb(theService,outputToFile,nameFile);

			trace("END execute.");
		}
		catch (IOException ioe)
		{
			trace("** ERROR: execute: " + ioe.toString());
		}
		catch (DSEObjectNotFoundException dseonfe)
		{
			trace("** ERROR: execute: " + dseonfe.toString());
			throw dseonfe;
		}
		catch (DocWebException dwe)
		{
			trace("** ERROR: execute: " + dwe.toString());
		}
		catch (Throwable thro)
		{
			trace("** ERROR: execute: " + thro.toString());
		}

		// Null when any caught error happened before invoqueDocWeb returned.
		return theOutput;
	}

	/**getAbsolutePath.
	 * @return String
	 */
	public String getAbsolutePath()
	{
		return this.absolutePath;
	}

	/** getAplication.
	 * @return String
	 */
	public String getAplication()
	{
		return this.aplication;
	}

	/** getDataFilePath.
	 * @return String
	 */
	public String getDataFilePath()
	{
		return this.dataFilePath;
	}

	/** getDocType.
	 * @return String
	 */
	public String getDocType()
	{
		return this.docType;
	}

	/** getFileChannelPath.
	 * @return String
	 */
	public String getFileChannelPath()
	{
		return this.fileChannelPath;
	}

	/** getFileFontPath.
	 * @return String
	 */
	public String getFileFontPath()
	{
		return this.fileFontPath;
	}

	/** getFileMetricsPath.
	 * @return String
	 */
	public String getFileMetricsPath()
	{
		return this.fileMetricsPath;
	}

	/** getFileOverlayPath.
	 * @return String
	 */
	public String getFileOverlayPath()
	{
		return this.fileOverlayPath;
	}

	/** getFilePageFormatPath.
	 * @return String
	 */
	public String getFilePageFormatPath()
	{
		return this.filePageFormatPath;
	}

	/** getImagesFilePath.
	 * @return String
	 */
	public String getImagesFilePath()
	{
		return this.imagesFilePath;
	}

	/** getImagesOverlayPath.
	 * @return String
	 */
	public String getImagesOverlayPath()
	{
		return this.imagesOverlayPath;
	}

	/** getImagesPath.
	 * @return String
	 */
	public String getImagesPath()
	{
		return this.imagesPath;
	}

	/**
	 * getNumPages.
	 *
	 * @param iColl IndexedCollection
	 * @return número de páginas
	 * @throws DSEObjectNotFoundException If the property does not exist
	 */
	private int getNumPages(IndexedCollection iColl) throws DSEObjectNotFoundException
	{
		KeyedCollection kColl = null;
		Number numPag = null;

		int retorno = 0;
		int iNumPag = 0;

		// Takes the highest NUM-PAGINA, not the number of distinct pages. Example: rows with pages
		// 1, 1 and 3 give 3; an empty list or values of 0 or less give 0.
		for (int i=0; i < iColl.size(); i++)
		{
			kColl = (KeyedCollection)iColl.getElementAt(i);
			numPag = (Number)kColl.getElementAt ("NUM-PAGINA").getValue();
			iNumPag = numPag.intValue();
			if (retorno < iNumPag)
			{
				retorno = iNumPag;
			}
		}

		trace("Number pages: " + retorno);

		return retorno;
	}

	/** getOutputTestDirectory.
	 * @return String
	 */
	public String getOutputTestDirectory()
	{
		return this.outputTestDirectory;
	}

	/** getOverlayImageType.
	 * @return String
	 */
	public String getOverlayImageType()
	{
		return this.overlayImageType;
	}

	/** getPrinter.
	 * @return Float
	 */
	public Float getPrinter()
	{
		return this.printer;
	}

	/**
	 * getService.
	 *
	 * @return DocWebService
	 * @throws DocWebException If the method fails
	 */
	private DocWebService getService() throws DocWebException
	{
		DocWebService theService = null;

		try
		{
			// DocWebException.initialize is run before the service is built, just as
			// initializeFrom runs it first.
			DocWebException.initialize();
			theService = new DocWebService();

			// Copies all configuration fields except outputTestDirectory, which only invoqueDocWeb
			// reads.
			theService.setAplication(getAplication());
			theService.setAbsolutePath(getAbsolutePath());
			theService.setDocType(getDocType());
			theService.setFileOverlayPath(getFileOverlayPath());
			theService.setImagesOverlayPath(getImagesOverlayPath());
			theService.setOverlayImageType(getOverlayImageType());
			theService.setFilePageFormatPath(getFilePageFormatPath());
			theService.setFileChannelPath(getFileChannelPath());
			theService.setFileFontPath(getFileFontPath());
			theService.setFileMetricsPath(getFileMetricsPath());
			theService.setImagesPath(getImagesPath());
			theService.setDataFilePath(getDataFilePath());
			theService.setUnits(getUnits());
			theService.setPrinter(getPrinter());
			theService.setImagesFilePath(getImagesFilePath());
		}
		catch (DocWebException dwe)
		{
			trace("** ERROR: getService: " + dwe.toString());
			throw dwe;
		}

		return theService;
	}

	/**getUnits.
	 * @return String
	 */
	public String getUnits()
	{
		return this.units;
	}

	/**
	 * initializeFrom.
	 *
	 * @param aTag
	 * @return Object
	 * @throws IOException If the method fails
	 * @throws DSEException If DSE fails
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException
	{
		// Declared outside the try so that the catch block can name the attribute that was being
		// handled.
		TagAttribute attribute = null;

		try
		{
			System.out.println("Esto se borrar\u00e1: BEGIN (initializeFrom) " + this.getClass().getName());

			DocWebException.initialize();

			// Walks every attribute of the configuration tag in list order.
			Enumeration eAtt = aTag.getAttrList().elements();

			while (eAtt.hasMoreElements())
			{
				attribute = (TagAttribute) eAtt.nextElement();

				// Printing is wrapped so that a failure while printing a value does not stop the
				// configuration.
				try
				{
					System.out.print("Esto se borrar\u00e1: (" + attribute.getName());
					System.out.println(", " + attribute.getValue());
				}
				catch (Exception e)
				{
					System.out.print("Esto se borrar\u00e1: Error en traza.");
				}

				// Names are matched exactly and case-sensitively; unknown names are ignored, and a
				// repeated name overwrites the earlier value. "id" sets the service name through
				// setName.
				if (attribute.getName().equals("id"))
					this.setName((String) attribute.getValue());
				else if (attribute.getName().equals("aplicacion"))
					this.setAplication((String) attribute.getValue());
				else if (attribute.getName().equals("path_absoluto"))
					this.setAbsolutePath((String) attribute.getValue());
				else if (attribute.getName().equals("tipo_documento"))
					this.setDocType((String) attribute.getValue());
				else if (attribute.getName().equals("path_fichero_overlay"))
					this.setFileOverlayPath((String) attribute.getValue());
				else if (attribute.getName().equals("path_imagenes_overlay"))
					this.setImagesOverlayPath((String) attribute.getValue());
				else if (attribute.getName().equals("tipo_imagen_overlay"))
					this.setOverlayImageType((String) attribute.getValue());
				else if (attribute.getName().equals("path_fichero_pageformat"))
					this.setFilePageFormatPath((String) attribute.getValue());
				else if (attribute.getName().equals("path_fichero_canal"))
					this.setFileChannelPath((String) attribute.getValue());
				else if (attribute.getName().equals("path_fichero_fuentes"))
					this.setFileFontPath((String) attribute.getValue());
				else if (attribute.getName().equals("path_fichero_metricas"))
					this.setFileMetricsPath((String) attribute.getValue());
				else if (attribute.getName().equals("path_imagen"))
					this.setImagesPath((String) attribute.getValue());
				else if (attribute.getName().equals("path_fichero_imagen"))
					this.setImagesFilePath((String) attribute.getValue());
				else if (attribute.getName().equals("path_fichero_dato"))
					this.setDataFilePath((String) attribute.getValue());
				else if (attribute.getName().equals("unidades"))
					this.setUnits((String) attribute.getValue());
				else if (attribute.getName().equals("impresora"))
					this.setPrinter((String) attribute.getValue());
				else if (attribute.getName().equals("outputTestDirectory"))
					this.setOutputTestDirectory((String) attribute.getValue());
				else if (attribute.getName().equals("traces"))
					setTrace((String)attribute.getValue());

			}

			System.out.println("Esto se borrar\u00e1: END (initializeFrom) " + this.getClass().getName());

			// Returns the configured instance itself.
			return this;

		}

		catch (Exception e)
		{
			System.out.println("Esto se borrar\u00e1: ERROR (initializeFrom) " + this.getClass().getName() + " (" + e.toString() + ")");
			System.out.println("Esto se borrar\u00e1: ERROR BEGIN-StackTrace");
			e.printStackTrace();
			System.out.println("Esto se borrar\u00e1: ERROR END-StackTrace");

			String errorMsg = new String("OnlineMailpostService: error en la configuraci\u00f3n de : " + attribute.getName() + " (" + e.toString() + ")");
			throw new DSEException(com.ibm.dse.base.DSEException.critical, "", errorMsg);
		}

	}

	/**
	 * invoqueDocWeb.
	 *
	 * @param theService DocWebService
	 * @return DocWebOutput generado
	 * @throws DocWebException If DocWeb fails
	 * @throws IOException If the method fails
	 */
	private DocWebOutput invoqueDocWeb(DocWebService theService, boolean outputToFile, String nameFile) throws DocWebException, IOException
	{
		DocWebOutput output = null;
		HashMap pdfLibReturn = null;
		long t0;
		long t1;

		//Invocamos a DocWeb
		t0 = System.currentTimeMillis();
		// The HashMap returned by the library is wrapped in a DocWebOutput, which supplies the
		// return code.
		pdfLibReturn = theService.invoquePdfLib();

		output = new DocWebOutput(pdfLibReturn);

		int returnCode = output.getReturnCode();

		//Si se pide salida a fichero, lo generamos salvo con código de retorno 8.
		if (outputToFile)
		{
	    	// Return code 8 skips the file; any other code writes it. Example: absolutePath
	    	// "/app", outputTestDirectory "out" and nameFile "a.pdf" on a system whose separator
	    	// is "/" give "/app/out/a.pdf".
	    	switch(returnCode)
	    	{
	    		case 8:
	    			break;
	    		default:
	    			output.toFile(this.getAbsolutePath() + System.getProperty("file.separator") + this.getOutputTestDirectory() + System.getProperty("file.separator") + nameFile);
	    			break;
	    	}
		}

		t1 = System.currentTimeMillis();

		// The ABADService figure is the total minus DocWeb's own time. Example: a total of 500 ms
		// with 350 ms in DocWeb gives 150.
		trace("OnlineMailPostService monitor (ms): ReturnCode: " + returnCode + ", DocWeb: " + theService.getExecutionTime() +
				", ABADService: " + (t1-t0-theService.getExecutionTime()) + ", Total time: " + (t1-t0));

		return output;
	}

	/**
	 * isTrace.
	 *
	 * @return boolean
	 */
	public static boolean isTrace()
	{
		return trace;
	}

	/**setAbsolutePath
	 * @param absolutePath	String
	 */
	public void setAbsolutePath(String absolutePath)
	{
		this.absolutePath = absolutePath;
	}

	/**setAplication
	 * @param aplication	String
	 */
	public void setAplication(String aplication)
	{
		this.aplication = aplication;
	}

	/**setDataFilePath
	 * @param dataFilePath	String
	 */
	public void setDataFilePath(String dataFilePath)
	{
		this.dataFilePath = dataFilePath;
	}

	/**setDocType
	 * @param docType	String
	 */
	public void setDocType(String docType)
	{
		this.docType = docType;
	}

	/**setFileChannelPath
	 * @param fileChannelPath	String
	 */
	public void setFileChannelPath(String fileChannelPath)
	{
		this.fileChannelPath = fileChannelPath;
	}

	/**setFileFontPath
	 * @param fileFontPath	String
	 */
	public void setFileFontPath(String fileFontPath)
	{
		this.fileFontPath = fileFontPath;
	}

	/** setFileMetricsPath
	 * @param fileMetricsPath	String
	 */
	public void setFileMetricsPath(String fileMetricsPath)
	{
		this.fileMetricsPath = fileMetricsPath;
	}

	/** setFileOverlayPath
	 * @param fileOverlayPath	String
	 */
	public void setFileOverlayPath(String fileOverlayPath)
	{
		this.fileOverlayPath = fileOverlayPath;
	}

	/**	setFilePageFormatPath
	 * @param filePageFormatPath	String
	 */
	public void setFilePageFormatPath(String filePageFormatPath)
	{
		this.filePageFormatPath = filePageFormatPath;
	}

	/** setImagesFilePath
	 * @param imagesFilePath	String
	 */
	public void setImagesFilePath(String imagesFilePath)
	{
		this.imagesFilePath = imagesFilePath;
	}

	/** setImagesOverlayPath
	 * @param imagesOverlayPath	String
	 */
	public void setImagesOverlayPath(String imagesOverlayPath)
	{
		this.imagesOverlayPath = imagesOverlayPath;
	}

	/** setImagesPath
	 * @param imagesPath	String
	 */
	public void setImagesPath(String imagesPath)
	{
		this.imagesPath = imagesPath;
	}

	/** setOutputTestDirectory
	 * @param outputTestDirectory	String
	 */
	public void setOutputTestDirectory(String outputTestDirectory)
	{
		this.outputTestDirectory = outputTestDirectory;
	}

	/** setOverlayImageType
	 * @param overlayImageType	String
	 */
	public void setOverlayImageType(String overlayImageType)
	{
		this.overlayImageType = overlayImageType;
	}

	/** setPrinter
	 * @param printer	Float
	 */
	public void setPrinter(Float printer)
	{
		this.printer = printer;
	}

	/** setPrinter
	 * @param printer	String
	 */
	public void setPrinter(String printer)
	{
		// Example: "12" is stored as 12.0. Non-numeric text throws NumberFormatException and null
		// throws NullPointerException, and initializeFrom turns either into a DSEException.
		this.printer = new Float(Float.parseFloat(printer));
	}

	/** setTrace
	 * @param trace	String
	 */
	public static void setTrace(String trace)
	{
		// Only "on", in any letter case, enables tracing; null or any other text disables it.
		if (trace != null && trace.equalsIgnoreCase("on"))
			OnlineMailpostService.setTrace(true);
		else
			OnlineMailpostService.setTrace(false);
	}

	/** setTrace
	 * @param trace	boolean
	 */
	public static void setTrace(boolean trace)
	{
		// Writes the static field, so the change applies to every instance.
		OnlineMailpostService.trace = trace;
	}

	/** setUnits
	 * @param units	String
	 */
	public void setUnits(String units)
	{
		this.units = units;
	}

	/*
	 * ToString.
	 */
	public String toString()
	{
		// Entries are joined with no separator between them, so each label directly follows the
		// previous value.
		String retorno = "";

		retorno += "getAbsolutePath(): " + getAbsolutePath();
		retorno += "getAplication(): " + getAplication();
		retorno += "getDataFilePath(): " + getDataFilePath();
		retorno += "getDocType(): " + getDocType();
		retorno += "getFileChannelPath(): " + getFileChannelPath();
		retorno += "getFileFontPath(): " + getFileFontPath();
		retorno += "getFileMetricsPath(): " + getFileMetricsPath();
		retorno += "getFileOverlayPath(): " + getFileOverlayPath();
		retorno += "getFilePageFormatPath(): " + getFilePageFormatPath();
		retorno += "getImagesFilePath(): " + getImagesFilePath();
		retorno += "getImagesOverlayPath(): " + getImagesOverlayPath();
		retorno += "getImagesPath(): " + getImagesPath();
		retorno += "getOutputTestDirectory(): " + getOutputTestDirectory();
		retorno += "getOverlayImageType(): " + getOverlayImageType();
		retorno += "getPrinter(): " + getPrinter();
		retorno += "getUnits(): " + getUnits();

		return retorno;
	}

	/**
	 * trace.
	 *
	 * @param msg
	 */
	public static void trace(String msg)
	{
		// Logs under this class's category with level 32 and the "DOCWEB" tag; it does not check
		// the static trace flag.
		Trace.trace(getLoggerCategory(), 32, "DOCWEB", msg);
	}


	/**
	 * Returns the class's fully qualified name as a literal, used by trace as the logging
	 * category.
	 */
	public static String getLoggerCategory()
    {
        return "com.meltenix.ii.sf.docweb.OnlineMailpostService";
    }
}
