/*
 * Builds a developer settings screen where each section reads its current value from
 * DeveloperManager or from a provider held by the DebugTools config, shows it, and writes changes
 * back. onCreate must inflate the data binding before the init methods run, because all of them
 * read mBinding. The toggles and the business environment spinner store the new choice and tell
 * the user it takes effect after a restart. The kill button ends the process to force that
 * restart.
 */
package com.briretec.debug_tools.kit.dev;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;

import com.briretec.client.base.AHBaseActivity;
import com.briretec.client.global.PageStack;
import com.briretec.client.uitils.MessageUtils;
import com.briretec.debug_tools.DebugTools;
import com.briretec.debug_tools.R;
import com.briretec.debug_tools.cms.ICMSUpdateCallback;
import com.briretec.debug_tools.databinding.AhDebugToolsActivityDevSimpleSettingsBinding;
import com.briretec.debug_tools.provider.ICMSDebugProvider;
import com.briretec.debug_tools.provider.IEnvBizSetProvider;
import com.briretec.debug_tools.tools.DeveloperManager;
import com.uc.util.base.thread.ThreadManager;

/**
 * @description： 开发者简化设置
 **/
public class DevSimpleSettingActivity extends AHBaseActivity {
    /**
     * Generated binding for the settings layout; it is set in onCreate and used by every init
     * method.
     */
    private AhDebugToolsActivityDevSimpleSettingsBinding mBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.ah_debug_tools_activity_dev_simple_settings);

        initTitleBar();
        initSecureSet();
        initUpaasSet();
        initBizConfig();
        initCmsConfig();
    }

    private void initTitleBar() {
        mBinding.tvKill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishApplication();
            }
        });
    }

    private void initSecureSet() {
        if (!DebugTools.getInstance().getConfig().isShowSecureSet()) {
            // This only hides the switch; its stored state and its listener are still set below.
            mBinding.switchDebugSecureNo.setVisibility(View.GONE);
        }
        // The stored value is applied before the listener is attached, so this first setChecked
        // neither saves anything nor shows the toast.
        mBinding.switchDebugSecureNo.setChecked(DeveloperManager.getInstance().isDebugSecureNo());
        mBinding.switchDebugSecureNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeveloperManager.getInstance().changeDebugSecureNo(isChecked);
                MessageUtils.showToast("环境切换完成，重启应用后生效");
            }
        });
    }

    private void initUpaasSet() {
        if (!DebugTools.getInstance().getConfig().isShowUpaasSet()) {
            // This follows the same pattern as the secure switch: hiding it does not skip binding
            // the stored value and the listener.
            mBinding.switchUpaasTestEnv.setVisibility(View.GONE);
        }
        mBinding.switchUpaasTestEnv.setChecked(DeveloperManager.getInstance().isUpaasTestEvn());
        mBinding.switchUpaasTestEnv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeveloperManager.getInstance().changeUpaasTestEvn(isChecked);
                MessageUtils.showToast("环境切换完成，重启应用后生效");
            }
        });
    }

    private void initBizConfig() {
        final int envBizRes = DebugTools.getInstance().getConfig().getEnvBizRes();
        // Checks that the configured id names a string array; if it does not, the spinner is left
        // without an adapter or a listener.
        try {
            getResources().getStringArray(envBizRes);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return;
        }
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, envBizRes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.spinnerBizEvn.setAdapter(adapter);
        // Restores the stored position without animation; for example, a stored 2 shows the third
        // entry.
        mBinding.spinnerBizEvn.setSelection(DeveloperManager.getInstance().getBizEnvPosition(), false);
        mBinding.spinnerBizEvn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A spinner reports its current selection when it is first laid out; matching the
                // stored position skips that call and any reselection. Example: with 2 stored, a
                // callback with 2 returns. If the user picks 0, then 0 is saved, the provider gets
                // 0, and the toast shows.
                if (position == DeveloperManager.getInstance().getBizEnvPosition()) {
                    return;
                }

                DeveloperManager.getInstance().changeBizEvnPosition(position);
                // The provider is optional; without one, only the stored position changes.
                IEnvBizSetProvider provider = DebugTools.getInstance().getConfig().getEnvBizSetProvider();
                if (provider != null) {
                    provider.onEnvChange(DevSimpleSettingActivity.this, position);
                }
                MessageUtils.showToast("环境切换完成，重启应用后生效");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initCmsConfig() {
        final ICMSDebugProvider provider = DebugTools.getInstance().getConfig().getCmsDebugProvider();
        // Without a CMS provider none of the three CMS views can work, so all are hidden and no
        // listeners are attached.
        if (provider == null) {
            mBinding.switchCmsTestEnv.setVisibility(View.GONE);
            mBinding.tvShowCmsList.setVisibility(View.GONE);
            mBinding.tvForceUpdateCms.setVisibility(View.GONE);
            return;
        }

        mBinding.switchCmsTestEnv.setChecked(provider.isCMSTestEnv());
        mBinding.switchCmsTestEnv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The provider's environment switch runs on a ThreadManager task; the toast is
                // shown from that same task after the switch returns.
                ThreadManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        provider.onCMSEnvSwitch(isChecked);
                        MessageUtils.showToast("环境切换完成，重启应用后生效");
                    }
                });
            }
        });

        mBinding.tvForceUpdateCms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThreadManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (provider != null) {
                            // The result comes through the callback: either completion or the
                            // failure's error message is shown as a toast.
                            provider.forceCheckUpdateAll(new ICMSUpdateCallback() {
                                @Override
                                public void onComplete() {
                                    MessageUtils.showToast("CMS更新完成，重启应用后生效");
                                }

                                @Override
                                public void onFail(String errorCode, String errorMsg) {
                                    MessageUtils.showToast("CMS更新失败，msg=" + errorMsg);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void killProcess() {
        try {
            // Kills the current process by its pid, then calls System.exit(0); any exception is
            // only printed.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishApplication() {
        // The page stack is popped to the "empty" entry before the process is killed.
        PageStack.getInstance().popTo("empty");
        killProcess();
    }
}
