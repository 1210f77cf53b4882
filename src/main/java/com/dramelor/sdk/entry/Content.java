/*
 * Holds one literature record and exposes it through getters that tidy raw field values for
 * display and links. Many string getters strip the "###" and "$$$" markers, and several turn null
 * into "" or "0" so callers can bind the result directly; a few call replace on the raw field and
 * so need it set first. @TableName and @ColumnName tie the class and a subset of its fields to the
 * "tb_download" table, with art_drop_title stored as "title". compareTo orders records by numeric
 * start page, and getItemType and getDbname return fixed values for the interface and base class.
 */
package com.dramelor.sdk.entry;

import app.database.annotation.ColumnName;
import app.database.annotation.TableName;

import android.text.Html;
import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * CONTENT 文献内容
 *
 */
@TableName(value = "tb_download")
public class Content extends AbsOdataBean
        implements Serializable, Comparable<Content>, Itemtype {
    public String author_unit;                // 作者单位
    public String art_keyword_cn;            // 关键字（中文）
    public String art_keyword_en;            // 关键字（英文）
    public String art_column_cn;            // 归属栏目
    public String art_abstract_en;            // 摘要（英文）
    public String description;            //	文本描述
    public String topic_name;
    public String app;
    @ColumnName(value = "site_id")
    public String site_id;
    @ColumnName(value = "content_id")
    public String content_id;
    /**
     * Stored in the "title" column; setTitle writes this field and getTitle reads it, so the
     * accessor names differ from the field name.
     */
    @ColumnName(value = "title")
    public String art_drop_title;        // 文章标题
    public String subject;
    public String xueke_name;
    public String xilie_name;
    public String authorlist;                // 作者列表
    public String journal_series;
    @ColumnName(value = "art_start_page")
    public String art_start_page;        // 文章开始页码
    @ColumnName(value = "art_end_page")
    public String art_end_page;                // 文章结束页码
    /**
     * Boxed so an unset value stays null; getType reports that case as -1.
     */
    @ColumnName(value = "type")
    public Integer type; //文献类型
    /**
     * A null value is read back as 0 by getIs_inguide.
     */
    @ColumnName(value = "is_inguide")
    public Integer is_inguide;
    /**
     * A null value is read back as 0 by getIsZan.
     */
    @ColumnName(value = "isZan")
    public Integer isZan;
    @ColumnName(value = "art_pdf_path")
    public String art_pdf_path;//全文PDF地址
    public String channel_id; //频道id
    /**
     * Kept as text; getDownload_num turns null or empty into "".
     */
    public String download_num; //文献下载数
    public String support_num; //顶
    /**
     * getRead_num maps only null to "0", while getSupport_num maps both null and empty to "0".
     */
    public String read_num; //阅读数
    /**
     * The numbered author fields start at author_1 and skip author_2; each getter strips the
     * markers and turns null into "".
     */
    public String author_1;
    public String author_3;
    public String author_4;
    public String author_5;
    public String author_6;
    public String author_7;
    public String author_8;
    public String author_9;
    @ColumnName(value = "journal_cn")
    public String journal_cn;//期刊中文名
    public String journal_issn_num;//期刊的ISSN号
    public String journal_cn_num;//期刊的统一刊号
    @ColumnName(value = "vol")
    public String vol;//卷
    @ColumnName(value = "issue")
    public String issue;//期
    @ColumnName(value = "year")
    public String year;//年
    public String organ;//主办单位
    public String release_date;        //	发布日期
    public String column_cn;        //	栏目（中文）
    /**
     * getListSubject_id treats this value as several ids joined by "|", while getSubject_id keeps
     * it as one string.
     */
    @ColumnName(value = "subject_id")
    public String subject_id;        //	主题分类
    @ColumnName(value = "doc_type")
    public String doc_type;        //	资源子类型
    public String price;        //	价格
    public String favorable_price;        //	优惠价格
    /**
     * isHtml decides its result from the ending of this value.
     */
    public String tpl_content; //模板地址
    public String art_title_en;            // 文章标题（英文）

    public String getApp() {
        // Null becomes "", so the result can be concatenated or compared without a null check.
        return app==null?"":app;
    }

    public String getArt_abstract_en() {
        // art_abstract_en must be set before this is called, since replace runs on it directly;
        // both markers are removed, so "a###b$$$" becomes "ab".
        return art_abstract_en.replace("###", "")
                .replace("$$$", "");
    }

    public String getArt_column_cn() {
        return art_column_cn;
    }

    public String getArt_drop_title() {
        return art_drop_title;
    }

    public String getArt_end_page() {
        return art_end_page;
    }

    public String getArt_keyword_cn() {
        // Same marker stripping with no null guard, so art_keyword_cn must be set first.
        return art_keyword_cn.replace("###", "")
                .replace("$$$", "");
    }

    public String getArt_keyword_en() {
        // Same stripping as the Chinese keyword getter; art_keyword_en must be set first.
        return art_keyword_en.replace("###", "")
                .replace("$$$", "");
    }

    public String getArt_pdf_path() {
        return art_pdf_path==null?"":art_pdf_path;
    }

    public String getArt_start_page() {
        return art_start_page;
    }

    public String getArt_title_en() {
        // art_title_en must be set first; markers are removed but any HTML is kept, unlike
        // getTitle.
        return art_title_en.replace("###", "")
                .replace("$$$", "");
    }

    public String getAuthor_1() {
        // Unlike the abstract and keyword getters, null is handled here and gives "".
        return author_1!=null?author_1.replace("###", "")
                .replace("$$$", ""):"";
    }

    public String getAuthor_3() {
        return author_3!=null?author_3.replace("###", "")
                .replace("$$$", ""):"";
    }

    public String getAuthor_4() {

        return author_4!=null?author_4.replace("###", "")
                .replace("$$$", ""):"";
    }

    public String getAuthor_5() {
        return author_5!=null?author_5.replace("###", "")
                .replace("$$$", ""):"";
    }

    public String getAuthor_6() {
        return author_6!=null?author_6.replace("###", "")
                .replace("$$$", ""):"";
    }

    public String getAuthor_7() {
        return author_7!=null?author_7.replace("###", "")
                .replace("$$$", ""):"";
    }

    public String getAuthor_8() {
        return author_8!=null?author_8.replace("###", "")
                .replace("$$$", ""):"";
    }

    public String getAuthor_9() {
        return author_9!=null?author_9.replace("###", "")
                .replace("$$$", ""):"";
    }

    public String getAuthor_unit() {
        return author_unit;
    }

    public String getAuthorlist() {
        // authorlist must be set first, since replace runs on it directly.
        return authorlist.replace("###", "")
                .replace("$$$", "");
    }

    public String getChannel_id() {
        return channel_id==null?"":channel_id;
    }

    public String getColumn_cn() {
        // Null gives ""; otherwise the markers are removed, as for journal_cn.
        return column_cn==null?"": column_cn.replace("###", "")
                .replace("$$$", "");
    }

    public String getContent_id() {
        return content_id;
    }

    @Override
    public String getDbname() {
        // Fixed name returned to the base class for every instance, whatever the field values.
        return "CONTENT";
    }

    public String getDescription() {
        return description==null?"":description;
    }

    public String getDoc_type() {
        // Null or empty both give "" before any replace runs.
        if(TextUtils.isEmpty(doc_type))
            return "";
        // Besides the two markers, "|" is removed too, so "A|B###" becomes "AB".
        return doc_type.replace("###", "").replace("$$$", "")
                .replace("|", "");
    }

    public String getDoc_type_url() {
        if(TextUtils.isEmpty(doc_type))
            return "";
        try {
            // Markers are stripped but "|" is kept and then percent-encoded, so "A|B" becomes
            // "A%7CB"; getDoc_type drops "|" instead.
            return URLEncoder.encode(doc_type.replace("###", "")
                            .replace("$$$", ""),
                    "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected;
            // if reached, the method falls through to return "".
            e.printStackTrace();
        }
        return "";
    }

    public String getDownload_num() {
        // Null and empty both give "", so the result is never null.
        if (TextUtils.isEmpty(download_num))
            return "";
        return download_num;
    }

    public String getEncode_Subject_id() {
        // Same steps as getDoc_type_url: empty gives "", markers are stripped, then the text is
        // URL-encoded as UTF-8, so "1###|2" becomes "1%7C2".
        if (TextUtils.isEmpty(subject_id))
            return "";
        try {
            return URLEncoder.encode(subject_id.replace("###", "")
                            .replace("$$$", "")
                    , "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Reached only if UTF-8 were unsupported; the method then returns "".
            e.printStackTrace();
        }
        return "";

    }

    public String getFavorable_price() {
        return favorable_price;
    }

    public Integer getIsZan() {
        return isZan==null?0:isZan;
    }

    public Integer getIs_inguide() {
        return is_inguide==null?0:is_inguide;
    }

    public String getIssue() {
        return issue;
    }

    @Override
    public int getItemType() {
        // Fixed item type reported through Itemtype for every Content.
        return 6;
    }

    public String getJournal_cn() {
        // Null gives ""; markers are removed otherwise.
        return journal_cn==null?"":journal_cn.replace("###", "")
                .replace("$$$", "");
    }

    public String getJournal_cn_num() {
        return journal_cn_num;
    }

    public String getJournal_issn_num() {
        return journal_issn_num;
    }

    public String getJournal_series() {
        return journal_series==null?"":journal_series;
    }

    public String[] getListSubject_id() {
        // Returns null, not an empty array, when subject_id is null or empty.
        if (TextUtils.isEmpty(subject_id))
            return null;
        // split takes a regex, so "|" is escaped to split on a literal bar; "a###|b$$$" becomes
        // "a|b" and then ["a", "b"].
        return subject_id.replace("###", "")
                .replace("$$$", "").split("\\|");

    }

    public String getOrgan() {
        return organ;
    }

    public String getPrice() {
        return price;
    }

    public String getRead_num() {
        // Only null maps to "0"; an empty string is returned unchanged.
        return read_num==null?"0":read_num;
    }

    public String getRelease_date() {
        return release_date==null?"":release_date;
    }

    public String getSite_id() {
        return site_id==null?"":site_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getSubject_id() {
        // Null gives ""; the "|" separators are kept, unlike getListSubject_id, which splits on
        // them.
        return subject_id!=null?subject_id.replace("###", "")
                .replace("$$$", ""):"";
    }

    public String getSupport_num() {
        // Null and empty both give "0", unlike getRead_num, which passes "" through.
        if (TextUtils.isEmpty(support_num))
            return "0";
        return support_num;
    }

    /**
     * Markers are removed before parsing. Html.fromHtml then decodes entities and drops tags, so
     * "A&amp;B<b></b>" becomes "A&B".
     */
    public String getTitle() {
        // Checked first so Html.fromHtml never receives null; null or empty gives "".
        if (TextUtils.isEmpty(art_drop_title))
            return "";
        // String.valueOf turns the Spanned that fromHtml returns into plain text.
        return String.valueOf(Html
                .fromHtml(art_drop_title.replace("###", "")
                        .replace("$$$", "")));
    }

    public String getTopic_name() {
        return topic_name;
    }

    public String getTpl_content() {
        return tpl_content==null?"":tpl_content;
    }

    public Integer getType() {
        // -1 stands for an unset type, since the boxed field can be null.
        return type==null?-1:type;//文献类型
    }

    public String getVol() {
        return vol;
    }

    public String getXilie_name() {
        return xilie_name==null?"":xilie_name;
    }

    public String getXueke_name() {
        return xueke_name==null?"": xueke_name ;
    }

    public String getYear() {
        return year;
    }

    public boolean isHtml() {
        // True only when tpl_content is non-empty and ends with "article_html_content.html";
        // "x/article_html_content.html" gives true, "x/article.pdf" gives false.
        return !TextUtils.isEmpty(tpl_content)
                && tpl_content.endsWith(
                "article_html_content.html");
    }

    public void setArt_abstract_en(String art_abstract_en) {
        this.art_abstract_en = art_abstract_en;
    }

    public void setArt_column_cn(String art_column_cn) {
        this.art_column_cn = art_column_cn;
    }

    public void setArt_end_page(String art_end_page) {
        this.art_end_page = art_end_page;
    }

    public void setArt_keyword_cn(String art_keyword_cn) {
        this.art_keyword_cn = art_keyword_cn;
    }

    public void setArt_keyword_en(String art_keyword_en) {
        this.art_keyword_en = art_keyword_en;
    }

    public void setArt_pdf_path(String art_pdf_path) {
        this.art_pdf_path = art_pdf_path;
    }

    public void setArt_start_page(String art_start_page) {
        this.art_start_page = art_start_page;
    }

    public void setArt_title_en(String art_title_en) {
        this.art_title_en = art_title_en;
    }

    public void setAuthor_1(String author_1) {
        this.author_1 = author_1;
    }

    public void setAuthor_3(String author_3) {
        this.author_3 = author_3;
    }

    public void setAuthor_4(String author_4) {
        this.author_4 = author_4;
    }

    public void setAuthor_5(String author_5) {
        this.author_5 = author_5;
    }

    public void setAuthor_6(String author_6) {
        this.author_6 = author_6;
    }

    public void setAuthor_7(String author_7) {
        this.author_7 = author_7;
    }

    public void setAuthor_8(String author_8) {
        this.author_8 = author_8;
    }

    public void setAuthor_9(String author_9) {
        this.author_9 = author_9;
    }

    public void setAuthor_unit(String author_unit) {
        this.author_unit = author_unit;
    }

    public void setAuthorlist(String authorlist) {
        this.authorlist = authorlist;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setColumn_cn(String column_cn) {
        this.column_cn = column_cn;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }

    public void setDownload_num(String download_num) {
        this.download_num = download_num;
    }

    public void setFavorable_price(String favorable_price) {
        this.favorable_price = favorable_price;
    }

    public void setIsZan(Integer isZan) {
        this.isZan = isZan;
    }

    public void setIs_inguide(Integer is_inguide) {
        this.is_inguide = is_inguide;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setJournal_cn(String journal_cn) {
        this.journal_cn = journal_cn;
    }

    public void setJournal_cn_num(String journal_cn_num) {
        this.journal_cn_num = journal_cn_num;
    }

    public void setJournal_issn_num(String journal_issn_num) {
        this.journal_issn_num = journal_issn_num;
    }

    public void setJournal_series(String journal_series) {
        this.journal_series = journal_series;
    }

    public void setOrgan(String organ) {
        this.organ = organ;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRead_num(String read_num) {
        this.read_num = read_num;
    }

    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setSupport_num(String support_num) {
        this.support_num = support_num;
    }

    public void setTitle(String title) {
        // Writes art_drop_title, the field getTitle reads and the "title" column holds.
        this.art_drop_title = title;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public void setTpl_content(String tpl_content) {
        this.tpl_content = tpl_content;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    public void setXilie_name(String xilie_name) {
        this.xilie_name = xilie_name;
    }

    public void setXueke_name(String xueke_name) {
        this.xueke_name = xueke_name;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * 按文章开始页码进行比较，页码缺失或无法解析时排在有页码的文章之后
     */
    @Override
    public int compareTo(Content another) {
        // Orders items numerically by start page, so "5" against "12" gives -7, not string order.
        // Items whose page is missing or not an integer, such as "e12", sort after every
        // numbered item and are equal to each other.
        Integer self = parseStartPage(getArt_start_page());
        Integer other = parseStartPage(another.getArt_start_page());
        // Trace: self null and other 3 gives 1, self 3 and other null gives -1, both null gives 0.
        if (self == null || other == null)
            return self == null ? (other == null ? 0 : 1) : -1;
        return self - other;
    }

    private static Integer parseStartPage(String page) {
        // Null or empty text maps to null before any parsing is tried.
        if (TextUtils.isEmpty(page))
            return null;
        try {
            // Only plain decimal integers parse; " 12" with a space or "e12" throws.
            return Integer.parseInt(page);
        } catch (Exception e) {
            // Any parse failure becomes null, so that item sorts after all numbered ones in
            // compareTo.
            return null;
        }
    }
}
