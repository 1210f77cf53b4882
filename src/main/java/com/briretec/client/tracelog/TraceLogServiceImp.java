/*
 * Binder-side ITraceLogService that picks a channel at random the first time it is used and then
 * sends every call to that channel.
 */
package com.briretec.client.tracelog;

import android.os.RemoteException;

import com.briretec.client.monitor.ITraceLogService;

public class TraceLogServiceImp extends ITraceLogService.Stub {
    private ITraceChannel channel;

    /**
     * Synchronized so concurrent binder calls create only one channel, which then stays fixed.
     */
    private synchronized ITraceChannel getUploader(){
        if(channel == null){
            // 按采样率选择上传通道
            long pro = Math.round(Math.random() * 100.0);
            if(pro < TraceConfig.getMtopChannelSampleRate()){
                channel = new MtopChannel();
            }else{
                channel = new UTChannel();
            }
        }
        return channel;
    }

    @Override
    public void addLog(String log) throws RemoteException {
        getUploader().addLog(log);
    }

    @Override
    public void triggerUpload() throws RemoteException {
        getUploader().triggerUpload();
    }

    @Override
    public void triggerUploadAll() throws RemoteException {
        getUploader().triggerUploadAll();
    }
}
