/*
 * Supplies the factories a download uses for connections, file writers and segment strategies. On
 * first call, each getter creates and keeps a default if none was set: UrlConnection,
 * AsyncFileWriter and DefaultSegmentStrategyFactory. A setter replaces the factory, and setting
 * null makes the next getter build the default again. The native proxy string is static, so it is
 * shared by every instance.
 */
package com.uc.browser.download.downloader;

import com.uc.browser.download.downloader.impl.connection.IConnection;
import com.uc.browser.download.downloader.impl.connection.UrlConnection;
import com.uc.browser.download.downloader.impl.segment.DefaultSegmentStrategyFactory;
import com.uc.browser.download.downloader.impl.segment.ISegmentStrategy;
import com.uc.browser.download.downloader.impl.writer.AsyncFileWriter;
import com.uc.browser.download.downloader.impl.writer.IFileWriter;

public class DownloadEnvironment {
    /**
     * Static, so setNativeProxy on any instance changes the value that every instance's
     * getNativeProxy returns.
     */
    private static String mNativeProxy;
    private ConnectionFactory mConnectionFactory;
    private FileWriterFactory mFileWriterFactory;
    private SegmentStrategyFactory mSegmentStrategyFactory;

    public interface ConnectionFactory {
        IConnection createNewConnection(IConnection.IConnectionCallback iConnectionCallback, CreateTaskInfo createTaskInfo);
    }

    public interface FileWriterFactory {
        IFileWriter createNewFileWriter(CreateTaskInfo createTaskInfo);
    }

    public interface SegmentStrategyFactory {
        ISegmentStrategy createSegmentStrategy(int type);

        ISegmentStrategy defaultSegmentStrategy();
    }

    public ConnectionFactory getConnectionFactory() {
        if (this.mConnectionFactory == null) {
            this.mConnectionFactory = new ConnectionFactory() {
                @Override
                public IConnection createNewConnection(IConnection.IConnectionCallback iConnectionCallback, CreateTaskInfo createTaskInfo) {
                    // The default passes only the callback on and does not use createTaskInfo.
                    return new UrlConnection(iConnectionCallback);
                }
            };
        }
        return this.mConnectionFactory;
    }

    public void setConnectionFactory(ConnectionFactory connectionFactory) {
        this.mConnectionFactory = connectionFactory;
    }

    public FileWriterFactory getFileWriterFactory() {
        if (this.mFileWriterFactory == null) {
            this.mFileWriterFactory = new FileWriterFactory() {
                @Override
                public IFileWriter createNewFileWriter(CreateTaskInfo createTaskInfo) {
                    // Each call creates a new AsyncFileWriter, and the task info is not used.
                    return new AsyncFileWriter();
                }
            };
        }
        return this.mFileWriterFactory;
    }

    public void setFileWriterFactory(FileWriterFactory fileWriterFactory) {
        this.mFileWriterFactory = fileWriterFactory;
    }

    public String getNativeProxy() {
        return mNativeProxy;
    }

    public void setNativeProxy(String nativeProxy) {
        mNativeProxy = nativeProxy;
    }

    /**
     * Unlike the other two getters, the default here is a named class instead of an inline one.
     */
    public SegmentStrategyFactory getSegmentStrategyFactory() {
        if (this.mSegmentStrategyFactory == null) {
            this.mSegmentStrategyFactory = new DefaultSegmentStrategyFactory();
        }
        return this.mSegmentStrategyFactory;
    }

    public void setSegmentStrategyFactory(SegmentStrategyFactory segmentStrategyFactory) {
        this.mSegmentStrategyFactory = segmentStrategyFactory;
    }
}
