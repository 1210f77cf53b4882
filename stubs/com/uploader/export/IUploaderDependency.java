// Stand-in for the ARUP uploader's dependency set (outside SDK): its environment.
package com.uploader.export;

public interface IUploaderDependency {
    int getEnvironment();
}
