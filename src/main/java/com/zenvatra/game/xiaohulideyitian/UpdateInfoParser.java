package com.zenvatra.game.xiaohulideyitian;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateInfoParser extends DefaultHandler {
	private HashMap<String, String> updateMap = new HashMap<String, String>();
	private String preTag = null;
	private String trueUrl = null;
	private StringBuilder text = new StringBuilder();

	public HashMap<String, String> getUpdateInfo(InputStream is)
			throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		// Parses into a fresh instance, so this object's own map and url are left untouched.
		UpdateInfoParser uip = new UpdateInfoParser();
		sp.parse(is, uip);
		return uip.getUpdateInfo();
	}

	public String getTrueURL(URL url) throws Exception {
		InputStream is;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
		} catch (IOException e) {
			// A failed connection returns null, the same result as a document with no url element.
			return null;
		}
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		UpdateInfoParser uip = new UpdateInfoParser();
		try {
			sp.parse(is, uip);
		} finally {
			is.close();
		}
		return uip.getTrueURL();
	}

	public HashMap<String, String> getUpdateInfo() {
		return updateMap;
	}

	public String getTrueURL() {
		return trueUrl;
	}

	// External entities are never loaded
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws IOException, SAXException {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// localName is filled in only because the factory is namespace aware. Clearing text gives
		// each element an empty start.
		preTag = localName;
		text.setLength(0);
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (preTag != null) {
			// SAX may deliver one element's text in several chunks. The text keeps growing and
			// each put overwrites the last, so the map ends up with the full text.
			String content = text.append(ch, start, length).toString();
			if ("id".equals(preTag)) {
				updateMap.put(preTag, content);
			} else if ("ver".equals(preTag)) {
				updateMap.put(preTag, content);
			} else if ("delay".equals(preTag)) {
				updateMap.put(preTag, content);
			} else if ("update".equals(preTag)) {
				updateMap.put(preTag, content);
			} else if ("msg".equals(preTag)) {
				updateMap.put(preTag, content);
			} else if ("down".equals(preTag)) {
				updateMap.put(preTag, content);
			} else if ("state".equals(preTag)) {
				updateMap.put(preTag, content);
			} else if ("url".equals(preTag)) {
				trueUrl = content;
			}
		}
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing preTag keeps whitespace between elements from being recorded. When a tag
		// repeats, the last one wins.
		preTag = null;
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
