/*
 * A Runnable that holds one object and one int and, when run, forwards them to one of nine targets
 * chosen by $r8$classId. Id 0 calls VoiceBridgePlugin.setWaveStyleInternal with f$1 as the style.
 * Ids 1 to 7 cast f$0 to the matching type and pass it, with f$1, to a static method on that type.
 * Any other id passes f$1 and f$0, cast to String, to RealTimeLogMessageManager. The (int, String)
 * constructor always uses id 8, which falls to the default branch.
 */
package com.briretec.inspect.flutter;

import androidx.core.content.res.ResourcesCompat;

import com.briretec.llm.assistant.component.SlidingPanelView;
import com.briretec.llm.assistant.main.asr.FunAsrManager;
import com.briretec.llm.assistant.main.asr.FunAsrManager$nuiCallback$1;
import com.briretec.llm.assistant.main.asr.demo.AsrFileDemoEngine;
import com.briretec.llm.assistant.main.chat.view.ChatAnswerView;
import com.briretec.llm.assistant.main.qa.AIAnswerInputtingActivity;
import com.briretec.llm.assistant.view.CoordinatorScrollviewNew;
import com.taobao.tao.log.interceptor.RealTimeLogMessageManager;

public final class VoiceBridgePlugin$$ExternalSyntheticLambda2 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ int f$1;

    /**
     * Argument order differs from field order here: i is stored as f$1 and i2 becomes the class
     * id.
     */
    public /* synthetic */ VoiceBridgePlugin$$ExternalSyntheticLambda2(Object obj, int i, int i2) {
        this.$r8$classId = i2;
        this.f$0 = obj;
        this.f$1 = i;
    }

    public /* synthetic */ VoiceBridgePlugin$$ExternalSyntheticLambda2(int i, String str) {
        this.$r8$classId = 8;
        this.f$1 = i;
        this.f$0 = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // f$0 must be an instance of the type that the chosen branch casts to; otherwise run
        // throws ClassCastException.
        switch (this.$r8$classId) {
            case 0:
                ((VoiceBridgePlugin) this.f$0).setWaveStyleInternal(this.f$1);
                break;
            case 1:
                ResourcesCompat.FontCallback.$r8$lambda$3yv7dDJDSSH8XKTxkNkwYH6nK6w((ResourcesCompat.FontCallback) this.f$0, this.f$1);
                break;
            case 2:
                SlidingPanelView.$r8$lambda$cZeZaF4n1Oc4BkygTekgMl3Ohfs((SlidingPanelView) this.f$0, this.f$1);
                break;
            case 3:
                FunAsrManager$nuiCallback$1.$r8$lambda$xepQ_Rd9eQojn2suks91N_MYWjY((FunAsrManager) this.f$0, this.f$1);
                break;
            case 4:
                AsrFileDemoEngine.$r8$lambda$7nvR6pUbScPoUtwJI1zO3LwsyX8((AsrFileDemoEngine) this.f$0, this.f$1);
                break;
            case 5:
                ChatAnswerView.$r8$lambda$wHFeR_NWrseM9VxwluGGnP1ZEvc((ChatAnswerView) this.f$0, this.f$1);
                break;
            case 6:
                AIAnswerInputtingActivity.$r8$lambda$2RBu0l6Bpew63Nrq_YaPcGzDD_U((AIAnswerInputtingActivity) this.f$0, this.f$1);
                break;
            case 7:
                CoordinatorScrollviewNew.$r8$lambda$HQJTYAiXn49vwgSKjZg3YPD_uVA((CoordinatorScrollviewNew) this.f$0, this.f$1);
                break;
            default:
                RealTimeLogMessageManager.$r8$lambda$r4fY_4XtuiAPGWx1_uhitffVBAo(this.f$1, (String) this.f$0);
                break;
        }
    }
}
