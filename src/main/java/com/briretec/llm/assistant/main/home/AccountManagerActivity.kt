/*
 * Shows the account and security screen, where one row opens third-party account binding and
 * another opens the delete-account bottom dialog. The account number comes from the view model's
 * LiveData, which is filled on each resume; the activity only observes it.
 */
package com.briretec.llm.assistant.main.home

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.component.AicBaseNavBar
import com.briretec.llm.assistant.component.AicNavBar
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.taobao.mobile.dipei.login.LoginAutoImpl

@Route(path = "/main/account_manager")
class AccountManagerActivity : BaseActivity<PersonalCenterRepository, AccountManagerViewModel>() {

    override var isSetImmersive = true
    override var isSyncContentBackground = true
    private lateinit var accountNo: TextView

    override fun getViewModelClass(): Class<AccountManagerViewModel> {
        return AccountManagerViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_manager)

        findViewById<View>(R.id.settings_third_account_row).click {
            LoginAutoImpl.getInstance().bindManager()
        }

        findViewById<View>(R.id.settings_account_delete_row).click {
            DeleteAccountBottomDialog(this.supportFragmentManager)
                .show()
        }

        // Assigned before observe is registered, because the observer writes to this lateinit view
        // and may run as soon as the activity becomes active.
        accountNo = findViewById(R.id.settings_account_no)

        // Null or empty values are skipped, so the view keeps its previous or layout-supplied text
        // instead of being blanked.
        viewModel.accountNo.observe(this) {
            if (!TextUtils.isEmpty(it)) {
                accountNo.text = it
            }
        }

    }


    override fun onCreateNavBar(): AicBaseNavBar {
        val navBar = AicNavBar(this)
        navBar.setTitle("账号与安全")
        navBar.clearNavBackground()
        return navBar
    }

}
