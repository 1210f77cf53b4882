/*
 * Holds Markdown text as LiveData for a screen to observe, filled at construction with a bundled
 * sample that exercises headings, emphasis, quotes, nested and task lists, links, images, code,
 * footnotes and tables. A private loader can fetch JSON over HTTP, parse it with Gson into
 * MarkdownResponse and Article, and post the article content instead. Each failure path in that
 * loader posts the bundled sample, so observers get a non-null string. Updates use postValue, so
 * they can come from the network callback thread.
 */
package com.briretec.llm.assistant.main.search.test

import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.http.OkHttpUtils
import com.briretec.llm.assistant.http.callback.Callback
import com.briretec.llm.assistant.mvvm.SimpleViewModel
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import okhttp3.Call
import okhttp3.Response

class MarkdownTestViewModel : SimpleViewModel() {

    private val _markdownContent = MutableLiveData<String>()
    /**
     * The public property is the same mutable instance as the private one, so outside code can
     * post to it too.
     */
    val markdownContent: MutableLiveData<String> = _markdownContent

    private val test = "<think>" +
            "好的，我需要回答用户关于“血友病的预防性关节保护”的问题。首先，我需要仔细阅读所有提供的参考文献，找到与预防性治疗和关节保护相关的内容。\n" +
            "从参考文献1中，我了解到血友病A/B是由于缺乏凝血因子VIII或IX导致的，预防性治疗通过定期输注这些因子来预防出血和关节病变。瑞典从1958年开始使用FVIII进行预防治疗，后来使用重组因子减少了感染风险。此外，中央静脉通路（如PortACath）帮助幼儿早期开始预防治疗，这对关节保护很重要。[参考 1]\n" +
            "参考文献2讨论了FIX在血管外的积累及其对止血的影响。研究发现，定期预防性使用FIX可以在血管外积累，增强凝血能力，减少关节出血。这对于血友病B患者的关节保护可能有帮助。[参考 2]\n" +
            "参考文献3强调预防性替代治疗的重要性，尤其是使用长效重组药物减少注射频率，提高依从性。同时提到了多学科团队管理和超声/MRI监测关节病变的必要性。[参考 3]\n" +
            "参考文献5提到即使进行预防治疗，部分儿童仍会出现关节损伤（隐藏关节），尤其是踝关节。使用HEADUS评分系统检测无症状的关节损伤，强调定期影像学评估的重要性。[参考 5]\n" +
            "参考文献6和7详细介绍了中国的预防治疗指南，包括三级预防的定义、不同剂量方案（如低剂量方案）以及影像学评估方法（超声、MRI）。还提到非因子药物如依库珠单抗的应用。[参考 6][参考 7]\n" +
            "参考文献8讨论了不同预防方案的效果，包括低剂量方案在资源有限国家的有效性，以及长效因子产品的优势。[参考 8]\n" +
            "现在需要整合这些信息，按照用户要求的结构化分点回答，确保每个观点都有对应的引用支持。同时注意不要使用程度词，只陈述参考文献中的内容。\n" +
            "可能需要包括的内容：预防性治疗的定义和分级、药物选择（包括重组因子和长效产品）、治疗方案（剂量和频率）、影像学监测、多学科管理、特殊情况处理（如抑制剂）以及中国指南的特色部分。\n" +
            "需要确保每个要点都有对应的参考文献引用，例如预防治疗的分级来自参考文献6和7，影像学评估来自3、5、6、7等。同时注意引用格式正确，如[6,7]当涉及多个来源时。\n" +
            "最后检查是否有遗漏的重要点，如隐藏关节的存在、不同年龄组的处理差异、非因子药物的应用等，并确保所有引用准确无误。\n" +
            "</think>\n" +
            "# 血友病的预防性关节保护总结\n" +
            "## 一、预防性治疗的定义与分级\n" +
            "1. **预防性治疗**：通过定期输注凝血因子（FVIII/FIX）或非因子类药物（如依库珠单抗）减少出血事件，保护关节功能[1,6,8]。\n" +
            "   - **一级预防**：未发生关节出血但有高风险的儿童（如3岁前）启动规律治疗[6,7]。\n" +
            "   - **二级预防**：已有≥2个关节反复出血但无影像学病变者实施[6,7]。\n" +
            "   - **三级预防**：存在≥3个关节病变或严重出血者使用[6,7]。\n" +
            "## 二、药物与治疗方案\n" +
            "1. **凝血因子替代**：\n" +
            "   - **标准方案**：  \n" +
            "     - 血友病A：FVIII 15–40 IU/kg，每周2–3次[8]。  \n" +
            "     - 血友病B：FIX 20–60 IU/kg，每周2次[8]。  \n" +
            "   - **低剂量方案**（资源有限地区适用）：  \n" +
            "     - 血友病A：FVIII 10 IU/kg，每周2次[7,8]。  \n" +
            "   - **长效重组因子**（如EHL产品）：半衰期延长3–5倍，可减少注射频率（如每周1次）[1,3]。\n" +
            "2. **非因子药物**：  \n" +
            "   - 依库珠单抗（emicizumab）：通过双特异性抗体促进FIXa和FX结合，用于血友病A的皮下注射预防[6,8]。\n" +
            "## 三、治疗实施要点\n" +
            "1. **静脉通路**：  \n" +
            "   - 中央静脉置管（如Port-A-Cath）可解决幼儿静脉通路困难问题，支持早期预防[1]。\n" +
            "2. **个体化调整**：  \n" +
            "   - 根据年龄、出血表型、静脉条件及药物半衰期调整剂量和频率[6,8]。  \n" +
            "   - 短期预防（4–8周）用于近期出血增多或目标"
    /**
     * trimIndent strips the smallest common indent and ignores blank lines when finding it. The
     * lines indented four spaces deeper, such as the code block item, keep those four spaces,
     * which Markdown reads as an indented code block.
     */
    private val defaultMarkdown = """
        # 一级标题一级标题一级标题一级标题一级标题一级标题一级标题一级标题一级标题一级标题一级标题一级标题一级标题一级标题
        这是一段普通文本
        ## 二级标题
        ### 三级标题
        #### 四级标题
        ##### 五级标题
        ###### 六级标题

        *这是斜体文本（单星号）*

        **这是加粗文本（双星号）**

        ***这是斜体加粗文本（三星号）***

        ~~这是删除线~~

        <u>支持少量的html语法</u>
        <del>这是删除线</del>

          
        > 这是一段引用文本

            - 代码块
            
            - 二级无序列表子项1

        - 无序列表项1
            - 二级无序列表子项1
            - 二级无序列表子项2
            - 二级无序列表子项3
        - 无序列表项2
        - 无序列表项3

        1. 有序列表项1
        2. 有序列表项2
        3. 有序列表项3

        - [x] 完成任务
        - [ ] 未完成任务

        链接跳转APP内需要单独支持

        [这是一个链接](https://www.baidu.com)


        ![这是一个图片](https://www.baidu.com/img/bd_logo1.png)

        这是分割线
        ---

        这是一段代码：
        ```kotlin
        fun main() {
            println("Hello World!")
        }
        ```
        `单行代码`     
        [^脚注默认跳转站外]

        [^脚注默认跳转站外]: www.baidu.com/img/bd_logo1.png

        表格示例：

        | 表头1 | 表头2 |
        |:-------:|:-------:|
        | 内容1 | 内容2 |
        | 内容3 | 内容4 |
    """.trimIndent()

    init {
        // The value is posted rather than set, so it reaches observers on a later main-thread pass
        // and not synchronously inside the constructor.
        markdownContent.postValue(defaultMarkdown)
    }

    private fun loadMarkdownContent() {
        // The request runs asynchronously. parseNetworkResponse turns the raw response into a
        // String first, and that result is then passed to onResponse.
        OkHttpUtils.get().url("http://docs.example/api/markdown.json").build()
            .execute(object : Callback<String>() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    // A network or HTTP failure falls back to the sample so the screen still shows
                    // content.
                    _markdownContent.postValue(defaultMarkdown)
                }

                override fun onResponse(response: String?, id: Int) {
                    _markdownContent.postValue(response ?: defaultMarkdown)
                }

                override fun parseNetworkResponse(response: Response, id: Int): String {
                    // string() consumes the body. A missing body gives null here.
                    val responseBody = response.body?.string()
                    // The default is assigned before parsing, so any exception below leaves the
                    // sample as the result.
                    var result: String = defaultMarkdown
                    try {
                        // Gson returns null for null or empty input. The following .article then
                        // throws, and the catch keeps the default.
                        val responseData = Gson().fromJson(responseBody, MarkdownResponse::class.java)
                        // A missing article object or a missing content field both fall back to
                        // the sample.
                        result = responseData.article?.content ?: defaultMarkdown
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return result
                }
            })
    }

    /**
     * Both wrapper classes mirror the JSON shape {"article":{"content":...}}. Absent keys stay
     * null, and the elvis chain in parseNetworkResponse handles that.
     */
    data class MarkdownResponse(
        @SerializedName("article")
        val article: Article? = null
    )

    data class Article(
        @SerializedName("content")
        val content: String? = null
    )
}
