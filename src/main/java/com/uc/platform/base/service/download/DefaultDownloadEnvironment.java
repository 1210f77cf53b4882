/*
 * Supplies the downloader with a connection factory whose connections are BaseNetworkConnection
 * instances. A single shared factory is returned for every environment instance.
 */
package com.uc.platform.base.service.download;

import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.DownloadEnvironment;
import com.uc.browser.download.downloader.impl.connection.IConnection;

public class DefaultDownloadEnvironment extends DownloadEnvironment {

    private static final BaseNetConnectionFactory sFactory = new BaseNetConnectionFactory();

    @Override
    public ConnectionFactory getConnectionFactory() {
        return sFactory;
    }

    public static class BaseNetConnectionFactory implements ConnectionFactory {

        @Override
        public IConnection createNewConnection(IConnection.IConnectionCallback callback, CreateTaskInfo createInfo) {
            return new BaseNetworkConnection(callback);
        }

        /**
         * The private constructor means only the static instance above exists.
         */
        private BaseNetConnectionFactory() {}

    }

}
