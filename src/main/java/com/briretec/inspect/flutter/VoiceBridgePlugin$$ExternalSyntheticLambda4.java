/*
 * A Runnable that holds one object and one float and dispatches on $r8$classId when run. Id 0
 * passes the float to VoiceRecordingOverlay.updatePower. Id 1 passes it to a static method on
 * FunAsrManager$nuiCallback$1, with f$0 as a FunAsrManager. Any other id goes to
 * VolcengineAsrManager. f$0 must match the type cast in the branch that is taken.
 */
package com.briretec.inspect.flutter;

import com.briretec.llm.assistant.component.VoiceRecordingOverlay;
import com.briretec.llm.assistant.main.asr.FunAsrManager;
import com.briretec.llm.assistant.main.asr.FunAsrManager$nuiCallback$1;
import com.briretec.llm.assistant.main.asr.VolcengineAsrManager;

public final class VoiceBridgePlugin$$ExternalSyntheticLambda4 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ float f$1;

    public /* synthetic */ VoiceBridgePlugin$$ExternalSyntheticLambda4(Object obj, float f, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
        this.f$1 = f;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                ((VoiceRecordingOverlay) this.f$0).updatePower(this.f$1);
                break;
            case 1:
                FunAsrManager$nuiCallback$1.$r8$lambda$ophMUE90Af3szBgQn4lfKPJkVJA((FunAsrManager) this.f$0, this.f$1);
                break;
            default:
                VolcengineAsrManager.$r8$lambda$Lmtfh3PNPBAdygk4TuAn_YRrSL0((VolcengineAsrManager) this.f$0, this.f$1);
                break;
        }
    }
}
