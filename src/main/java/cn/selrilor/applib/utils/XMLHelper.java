/*
 * Parses an XML resource, found by name and resource type, into a static Document that the query
 * methods then read. init() must come first; getXmlNodeAttr() and getList() walk a slash-separated
 * tag path from the root element, and close() shuts the stream init() opened. All state is static,
 * so the last successful init() decides what every caller queries.
 */
package cn.selrilor.applib.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLHelper {
	/**
	 * Static fields are shared by every caller; a later init() replaces both of them.
	 */
	static InputStream inputStream = null;
	static Document document = null;

	public XMLHelper() {

	}

	/**
	 * 从xml文件中读取设置内容的过程
	 * 
	 * @param context
	 * @param name
	 *            名字
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void init(Context context, String name, String source)
			throws ParserConfigurationException, FactoryConfigurationError, SAXException,
			IOException {
		// getIdentifier returns 0 for an unknown name or type, and then init() does nothing, so
		// any earlier document stays loaded.
		int resId = context.getResources().getIdentifier(name, source,
				context.getPackageName());
		if (resId > 0) {
			// The stream stays open after parsing until close() or the next init.
			close();
			inputStream = context.getResources().openRawResource(resId);
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			document = builder.parse(inputStream);
		}
	}

	/**
	 * 得到单个值
	 * 
	 * @param path
	 * @return
	 */
	public static String getXmlNodeAttr(String path, String key) {
		Element node;
		if (document != null) {
			Element root = document.getDocumentElement();
			String[] strarray = path.split("/");

			for (int i = 0; i < strarray.length; i++) {
				// getElementsByTagName searches all descendants, not only direct children, and
				// each step takes the first match in document order.
				NodeList nodes = root.getElementsByTagName(strarray[i]);
				if (i == strarray.length - 1) {
					node = (Element) nodes.item(0);
					// Under DOM rules a missing attribute gives an empty string, not null.
					return node.getAttribute(key);
				} else {
					root = (Element) nodes.item(0);
				}
			}
		}
		// With no document loaded, the result is null.
		return null;
	}

	public static List<Map<String, String>> getList(String path) {
		List<Map<String, String>> list;
		if (document != null) {
			Element root = document.getDocumentElement();
			String[] strarray = path.split("/");

			for (int i = 0; i < strarray.length; i++) {
				NodeList nodes = root.getElementsByTagName(strarray[i]);
				if (i == strarray.length - 1) {
					// Makes one map of attribute name to value for each matching element. With
					// root <config> holding <servers><server name="a" ip="x"/><server
					// name="b"/></servers>, the path "servers/server" gives [{name=a, ip=x},
					// {name=b}].
					list = new ArrayList<Map<String, String>>();
					for (int j = 0; j < nodes.getLength(); j++) {
						Map<String, String> map = new HashMap<String, String>();
						Element node = (Element) nodes.item(j);
						NamedNodeMap temp = node.getAttributes();
						for (int k = 0; k < temp.getLength(); k++) {
							Node item = temp.item(k);
							map.put(item.getNodeName(), item.getNodeValue());
						}
						list.add(map);
					}
					return list;
				} else {
					root = (Element) nodes.item(0);
				}
			}
		}
		// With no document loaded, the result is an empty list.
		list = new ArrayList<Map<String, String>>();
		return list;
	}

	/**
	 * 释放内容
	 */
	public static void close() {
		// Only the stream is closed; the parsed document stays in memory and can still be queried.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void test(Context context) {
		try {
			// Loads res/raw/hucnsetting and reads every server element under servers.
			XMLHelper.init(context, "hucnsetting", "raw");
			XMLHelper.getList("servers/server");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed even when init or parsing throws.
			XMLHelper.close();
		}
	}
}
