/*
 * One pipeline stage class whose behaviour is picked by classId. 0 hands non-realtime records to a
 * protocol channel. 1 gzips eligible in-memory data. 2 submits realtime records to a deduper when
 * the store reports them as new. Any other value samples records by a per-tag rate. Case 0 ends
 * the chain for non-realtime records, and sampling can drop a record; cases 1 and 2 always
 * forward.
 */
package com.efs.sdk.base.core.pipeline.stage;

import com.efs.sdk.base.core.app.sampling.SamplingConfig;
import com.efs.sdk.base.core.app.sampling.SamplingConfigHolder;
import com.efs.sdk.base.core.app.sampling.SamplingSettings;
import com.efs.sdk.base.core.common.Logger2;
import com.efs.sdk.base.core.net.Channel2;
import com.efs.sdk.base.core.net.ChannelConfigHolder;
import com.efs.sdk.base.core.net.ChannelRegistry;
import com.efs.sdk.base.core.net.SinkHolder;
import com.efs.sdk.base.core.record.LogHeader;
import com.efs.sdk.base.core.record.LogRecord;
import com.efs.sdk.base.core.sink.CacheHolder;
import com.efs.sdk.base.core.sink.DedupeStore;
import com.efs.sdk.base.core.sink.Deduper;
import com.efs.sdk.base.core.sink.DeduperHolder;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

/**
 * @Package: com.efs.sdk.base.core.pipeline.stage
 */
public final class MultiProcessor extends Processor {

    public final int classId;

    /**
     * Any value other than 0, 1 or 2 selects the sampling branch.
     */
    public MultiProcessor(int i) {
        this.classId = i;
    }

    @Override
    public final void process(LogRecord logRecord) {
        switch (this.classId) {
            case 0:
                // Realtime records skip channel dispatch and continue down the chain.
                if (logRecord.options.realtime) {
                    forward(logRecord);
                    return;
                }
                ChannelRegistry channelRegistry = SinkHolder.INSTANCE;
                boolean channelNetable = ChannelConfigHolder.INSTANCE.enabled;
                // Non-realtime records never reach forward in this case: with channels disabled
                // they stop here, and otherwise they go to a channel or nowhere.
                if (channelNetable) {
                    // An in-memory record (mode 0) with null or empty data is dropped. A file-mode
                    // record, or one with bytes, goes to the channel registered for its protocol;
                    // if no channel exists, it is dropped.
                    if (logRecord.header.mode != 0
                            || (logRecord.data != null && logRecord.data.length != 0)) {
                        Channel2 channel2 =
                                channelRegistry.channels.getChannel(logRecord.header.protocol);
                        if (channel2 != null) {
                            channel2.handle(logRecord);
                            return;
                        }
                        return;
                    }
                    return;
                }
                channelRegistry.getClass();
                return;

            case 1:
                // True when compression already names anything other than "none".
                boolean equals = "none".equals(logRecord.header.compression) ^ true;
                LogHeader logHeader = logRecord.header;
                // Skips compression when the data is already compressed, when the protocol is 1
                // and the record is not realtime, or when the record is in file mode.
                if (equals
                        || (1 == logHeader.protocol && !logRecord.options.realtime)
                        || 1 == logHeader.mode) {
                    forward(logRecord);
                    return;
                }
                byte[] bArr = logRecord.data;
                byte[] gzip = null;
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    OutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                    gZIPOutputStream.write(bArr);
                    // Closing the gzip stream writes the trailer; calling toByteArray before close
                    // would give incomplete output.
                    gZIPOutputStream.close();
                    gzip = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    Logger2.error("WPK.CP", "gzip error", e);
                }
                // When compression fails, the record is forwarded with its original bytes and
                // compression still "none".
                if (gzip == null) {
                    Logger2.info("WPK.CP", "gzip error");
                    forward(logRecord);
                    return;
                }
                logRecord.data = gzip;
                // Refreshes dataLength to the compressed size before the header is marked gzip.
                logRecord.updateLength();
                logHeader.compression = "gzip";
                forward(logRecord);
                return;
            case 2:
                // Only realtime records go through deduplication; others pass straight through.
                if (!logRecord.options.realtime) {
                    forward(logRecord);
                    return;
                }
                Deduper deduper = DeduperHolder.INSTANCE;
                Map records = DedupeStore.records;
                DedupeStore dedupeStore = CacheHolder.INSTANCE;
                LogHeader logHeader2 = logRecord.header;
                String str = logHeader2.tag;
                // dataLength is refreshed first because isNew keys on the tag together with this
                // length.
                logRecord.updateLength();
                // New records are handed to the deduper's executor with false; in both branches
                // the record is still forwarded below.
                if (!dedupeStore.isNew(str, logHeader2.dataLength)) {
                    new HashMap<>();
                } else {
                    deduper.executor.execute(logRecord, false);
                }
                logRecord.options.getClass();
                forward(logRecord);
                return;
            default:
                Random random = SamplingConfig.random;
                SamplingConfig samplingConfig = SamplingConfigHolder.INSTANCE;
                String tag = logRecord.header.tag;
                SamplingSettings settings = samplingConfig.settings;
                // The rate is a percentage per tag; a missing tag or a null value counts as 100.
                // Example: with rate 25, nextDouble()*100 falls in [0,100) and passes when it is
                // at most 25, so about a quarter of records go on. Records that fail the check are
                // dropped.
                Double rate;
                double sampling;
                if (settings.rates.containsKey(tag)
                        && (rate = (Double) settings.rates.get(tag)) != null) {
                    sampling = rate;
                } else {
                    sampling = 100.0d;
                }
                if (SamplingConfig.random.nextDouble() * 100.0d <= sampling) {
                    forward(logRecord);
                    return;
                }
                return;
        }
    }
}
