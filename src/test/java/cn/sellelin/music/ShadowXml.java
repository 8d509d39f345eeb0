/*
 * Robolectric shadow that replaces Xml.parse in tests, so the android.sax readers such as
 * Song.getByChartingUrl parse fetched XML on the JVM.
 */
package cn.sellelin.music;

import android.util.Xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The host's part: Robolectric lacks Android's native Expat parser behind Xml.parse, so the JDK's
 * SAX parser reads the stream instead, namespace-aware as android.sax expects.
 */
@Implements(Xml.class)
public class ShadowXml {
	@Implementation
	public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(contentHandler);
		InputSource source = new InputSource(in);
		// Xml.Encoding names use underscores, so UTF_8 becomes the charset name "UTF-8" that
		// InputSource expects.
		source.setEncoding(encoding.name().replace('_', '-'));
		// Parse errors are thrown to the caller, as Xml.parse's signature allows.
		reader.parse(source);
	}
}
