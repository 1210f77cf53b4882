// Stand-in for the ARUP uploader's dependency set (outside SDK): environment, log and statistics.
package com.uploader.portal;

import android.content.Context;

import com.uploader.export.IUploaderDependency;

public class UploaderDependencyImpl implements IUploaderDependency {
    private final UploaderEnvironmentImpl2 environment;

    public UploaderDependencyImpl(Context context, UploaderEnvironmentImpl2 environment, UploaderLogImpl log, UploaderStatisticsImpl statistics) {
        this.environment = environment;
    }

    @Override
    public int getEnvironment() {
        return environment.getEnvironment();
    }
}
