/*
 * Builds a MyCagegory from a category.xml file by streaming it through a pull parser and sorting
 * each item element into a chapter list or a media list. Both lists are attached to the result
 * before parsing starts, so items parsed before a failure stay in it. Each item start creates a
 * fresh Chapters and Medias pair, child tags fill fields on that pair, and the item end decides
 * which list, if any, keeps one of them. Any exception is logged and the partial result is
 * returned.
 */
package app.util;

import android.util.Xml;

import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.entry.Chapters;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Medias;
import com.dramelor.sdk.entry.MyCagegory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class CategoryParser {
	public static MyCagegory parseCategory(Content content) {

		MyCagegory cagegory = new MyCagegory();
		Chapters chapters = null;
		Medias medias = null;
		ArrayList<Chapters> list_chapters = new ArrayList<Chapters>();
		ArrayList<Medias> list_media = new ArrayList<Medias>();

		cagegory.setList_chapters(list_chapters);
		cagegory.setList_media(list_media);

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		FileInputStream inputStream = null;
		try {
			// Types 0 and 2 read from the content directory; every other type reads from the temp
			// directory.
			if (content.getType() == 0 || content.getType() == 2) {
				inputStream = new FileInputStream(
						ContentUtils.getContentDir(content.getContent_id())
								+ "/category.xml");
			} else {
				inputStream = new FileInputStream(
						ContentUtils.getContentTempDir(content.getContent_id())
								+ "/category.xml");
			}
			parser.setInput(inputStream, "utf-8");
			int eventType = parser.getEventType(); // 产生第一个事件

			while (eventType != XmlPullParser.END_DOCUMENT) {// 如果事件不是文档结束事件，做某些操作

				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:// 产生文档开始事件后
						break;
					case XmlPullParser.START_TAG:// 产生标签开始事件
						if (parser.getName().equals("item")) {
							chapters = new Chapters();
							medias = new Medias();
						} else if (parser.getName().equals("title")) {// 标签为title
							// One step moves the parser onto the element's text so getText returns
							// its value; the loop's own next then moves past it.
							eventType = parser.next();// 让解析器指向这个元素的下一个元素
							chapters.setTitle(parser.getText());
							medias.setTitle(parser.getText());
						} 
						else if (parser.getName().equals("secId")) {
							eventType = parser.next();
							chapters.setSecId(parser.getText());
						}
						else if (parser.getName().equals("level")) {
							eventType = parser.next();
							chapters.setLevel(parser.getText());
						}
						else if (parser.getName().equals("type")) {
							eventType = parser.next();
							chapters.setType(parser.getText());
						}else if (parser.getName().equals("imgurl")) {
							eventType = parser.next();
							medias.setImgurl(parser.getText());
						} else if (parser.getName().equals("notes")) {
							eventType = parser.next();
							medias.setNotes(parser.getText());
						}
						break;
					case XmlPullParser.END_TAG:// 产生标签结束事件
						if (parser.getName().equals("item")) {

							// An item with a secId is kept as a chapter even if it also has an
							// imgurl; an item with neither is dropped.
							if (chapters.getSecId() != null) {
								list_chapters.add(chapters);
							} else if (medias.getImgurl() != null) {
								list_media.add(medias);
							}
							chapters = null;
							medias = null;
						}
						break;

				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			DramelorManager.Log("解析xml出错：" + e.getMessage());
		} finally {
			// Closing in finally releases the file whether parsing finished or failed.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return cagegory;
	}
}
