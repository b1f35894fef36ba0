/*
 * Downloads an XML file list from each URL in turn, parses each with one SAX reader and one shared
 * handler, and joins the entries into a single list of ContentValues holding url, path and
 * filesize. All the work happens in the constructor, so getList and getVersion only return what
 * parseXml stored. A server that answers with FileNotFoundException is skipped, while any other
 * failure aborts construction.
 */
package net.gartevex.infoapp.model;

import android.content.ContentValues;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Gets the Download-list from multiple servers and merges it to a single-object.
 */
public class RemoteDownloadList {

    /* the list of all downloads */
    protected ArrayList<ContentValues> _list = null;
    /**
     * The version that the handler read last, copied by parseXml; null when no list declares one.
     */
    protected String version = null;
    /**
     * Sources in the order they are fetched, so entries from earlier URLs come first in the merged
     * list; entries repeated across servers are all kept.
     */
    protected ArrayList<String> urls;

    public RemoteDownloadList(ArrayList<String> urls) throws ParserConfigurationException, SAXException, IOException {
        this.urls = urls;
        parseXml();
    }

    public ArrayList<ContentValues> getList() {
        return _list;
    }

    public String getVersion() {
        return version;
    }

    protected void parseXml() throws ParserConfigurationException, SAXException, IOException {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // the handler matches elements by localName, which only a namespace-aware parser fills
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        // remote documents must not pull in external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DownloadListHandler handler = new DownloadListHandler();
        reader.setContentHandler(handler);

        // A fresh list is made on every call, so a second parseXml replaces the earlier result
        // instead of extending it.
        _list = new ArrayList<ContentValues>();
        URL urlObject;
        for (String url : urls) {
            // Built outside the try, so a malformed address throws MalformedURLException out of
            // the constructor instead of being skipped.
            urlObject = new URL(url);
            try {
                // the handler is shared, so drop the entries of the previous server
                handler.getList().clear();
                InputStream stream = urlObject.openStream();
                try {
                    reader.parse(new InputSource(stream));
                } finally {
                    stream.close();
                }
                // addAll copies the entry references, so clearing the handler's list at the start
                // of the next round leaves the merged entries intact.
                _list.addAll(handler.getList());
            } catch (FileNotFoundException fnfe) {
                // Only a missing resource is tolerated; that server adds nothing and the loop
                // moves on to the next URL.
                continue;
            }
        }
        // The handler's version is never reset between servers, so with server A declaring version
        // 2 and server B declaring none the result stays 2; an empty urls list leaves it null.
        version = handler.getVersion();
    }

    /**
     * Its list and version persist across parses for the handler's whole lifetime, which is why
     * parseXml clears the list itself before each server.
     */
    class DownloadListHandler extends DefaultHandler {

        private ArrayList<ContentValues> list;
        private String version;

        public DownloadListHandler() {
            super();
            list = new ArrayList<ContentValues>();
            version = null;
        }

        public ArrayList<ContentValues> getList() {
            return list;
        }

        public String getVersion() {
            return version;
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            if (localName.equals("files") && attributes != null && attributes.getValue("version") != null) {
                // A later files element overwrites an earlier one, so the last declared version
                // wins.
                version = attributes.getValue("version");
            }
            // A file element is kept only when it has both url and path; filesize is optional and
            // is stored as null when absent.
            if (localName.equals("file") && attributes != null && attributes.getValue("url") != null && attributes.getValue("path") != null) {
                ContentValues cv = new ContentValues();
                cv.put("url", attributes.getValue("url"));
                cv.put("path", attributes.getValue("path"));
                cv.put("filesize", attributes.getValue("filesize"));
                list.add(cv);
            }
        }
    }
}
