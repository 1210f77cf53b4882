/*
 * On filter confirm, sets source=filter in trackParams, then has the view model apply the chosen
 * data and position.
 */
package com.briretec.llm.assistant.main.search.subpage

class SearchResultTypeScreenSureHandler(
    private val fragment: SearchResultTypeFragment,
) : Function2<Any?, Int, Unit> {
    override fun invoke(data: Any?, position: Int) {
        fragment.trackParams["source"] = "filter"
        fragment.viewModel.handleScreenSure(data, position)
    }
}
