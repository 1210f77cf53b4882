/*
 * Supplies shared collaborators (config file provider, config info processor, datatype factory and
 * logger), each built on the first get and reused after, plus a table of resource processors keyed
 * by integer type. The constructor fills that table by calling registerResrouceProcessorDelegate,
 * which puts a page resource processor under type 0. That method is public and non-final, so a
 * subclass can override it to register other processors.
 */
package com.alibaba.android.resourcelocator;

import android.content.Context;
import android.util.SparseArray;

import com.alibaba.android.resourcelocator.impl.ConfigFileProvider;
import com.alibaba.android.resourcelocator.impl.ConfigInfoProcessor;
import com.alibaba.android.resourcelocator.impl.DatatypeFactory;
import com.alibaba.android.resourcelocator.impl.Logger;
import com.alibaba.android.resourcelocator.impl.PageResourceProcessor;

public abstract class BaseProxy implements IProxy {

    private Context context;

    private IConfigFileProvider fileProvider;
    private IConfigInfoProcessor processor;
    private IDatatypeFactory datatypeFactory;
    private ILogger logger;

    /**
     * Keyed by resource type. A type with no registered processor makes getResourceProcessor
     * return null.
     */
    private SparseArray<IResourceProcessor> resourceMap = new SparseArray<>();

    public BaseProxy(Context context) {
        this.context = context;
        registerResrouceProcessorDelegate();
    }

    @Override
    public IConfigFileProvider getConfigFileProvider() {
        // Assigns and returns in one expression, so the first call creates the default provider
        // and every later call returns that same object; the three getters below follow the same
        // pattern.
        return fileProvider = (fileProvider == null ? new ConfigFileProvider() : fileProvider);
    }

    @Override
    public IConfigInfoProcessor getConfigInfoProcessor() {
        return processor = (processor == null ? new ConfigInfoProcessor() : processor);
    }

    @Override
    public IDatatypeFactory getDatatypeFactory() {
        return datatypeFactory = (datatypeFactory == null ? new DatatypeFactory() : datatypeFactory);
    }

    @Override
    public ILogger getLogger() {
        return logger = (logger == null ? new Logger() : logger);
    }

    @Override
    public IResourceProcessor getResourceProcessor(int type) {
        return resourceMap.get(type);
    }

    public void putResourceProcessor(int type, IResourceProcessor processor) {
        // A null processor is ignored, which keeps any existing entry for that type; a non-null
        // one replaces an earlier entry for the same type.
        if (processor != null) {
            resourceMap.put(type, processor);
        }
    }

    public void registerResrouceProcessorDelegate() {
        // Runs from the constructor after context is assigned, so the page processor receives the
        // real context.
        putResourceProcessor(0, new PageResourceProcessor(this.context));
    }
}
