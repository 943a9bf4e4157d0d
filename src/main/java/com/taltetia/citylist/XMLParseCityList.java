/*
 * Reads the nations.plist asset with a pull parser and turns each dict element into a CityDao. A
 * key element records its text in current. The next string or integer element is then stored in
 * the field that key names. When the dict closes, the finished object is added to the list. On a
 * parse or read error, the rows collected so far are returned.
 */
package com.taltetia.citylist;

import android.content.Context;
import android.util.Xml;

import com.taltetia.citylist.dao.CityDao;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParseCityList {
	String xmlPath = "nations.plist";
	// 当前解析的元素标签
	String current = "";

	public List<CityDao> parse(Context context) {
		List<CityDao> cities = new ArrayList<CityDao>();
		CityDao city = null;
		// 取得xml的解析器，使用Android内部提供好的工具，不用再导第三方的jar包
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			InputStream inputStream = context.getResources().getAssets()
					.open(xmlPath);
			// 设置要解析的xml文件以及编码格式
			xmlParser.setInput(inputStream, "utf-8");// 设置编码方式
			int evtType = xmlParser.getEventType();// 得到事件类型
			while (evtType != XmlPullParser.END_DOCUMENT) {// 如果事件类型不是文档结束
				switch (evtType) {
				// 文档开始，不做处理
				case XmlPullParser.START_DOCUMENT:
					break;
				// 如果是标签开始，则获取标签的名称
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					// A new object is started for every dict, replacing any object whose dict has
					// not yet closed.
					if (tag.equalsIgnoreCase("dict")) {
						city = new CityDao();
						xmlParser.next();// 读取下一个事件
					} else if (tag.equals("key")) {
						// Steps to the text event inside the element to read the key name, such as
						// city or id.
						xmlParser.next();// 读取下一个事件
						current = xmlParser.getText();// 存该标签当前值
					} else if (tag.equals("string")) {
						if (current.equals("city")) {
							xmlParser.next();// 读取下一个事件
							// An element with no text is stored as an empty string rather than
							// null.
							city.city = xmlParser.getText() == null ? ""
									: xmlParser.getText();// 存该标签当前值
						} else if (current.equals("district")) {
							xmlParser.next();// 读取下一个事件
							city.district = xmlParser.getText() == null ? ""
									: xmlParser.getText();// 存该标签当前值
						} else if (current.equals("code")) {
							xmlParser.next();// 读取下一个事件
							city.code = xmlParser.getText() == null ? ""
									: xmlParser.getText();// 存该标签当前值
						} else if (current.equals("parent")) {
							xmlParser.next();// 读取下一个事件
							city.parent = xmlParser.getText() == null ? ""
									: xmlParser.getText();// 存该标签当前值
						} else if (current.equals("province")) {
							xmlParser.next();// 读取下一个事件
							city.province = xmlParser.getText() == null ? ""
									: xmlParser.getText();// 存该标签当前值
						}
					} else if (tag.equals("integer")) {
						if (current.equals("id")) {
							xmlParser.next();// 读取下一个事件
							// Only the id key is read from integer elements; an element with no
							// text yields 0.
							city._id = Integer.parseInt(xmlParser.getText() == null ? "0"
									: xmlParser.getText());// 存该标签当前值
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (xmlParser.getName().equalsIgnoreCase("dict")
							&& city != null) {
						xmlParser.next();// 读取下一个事件
						cities.add(city);
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("............finish");
		return cities;
	}
}
