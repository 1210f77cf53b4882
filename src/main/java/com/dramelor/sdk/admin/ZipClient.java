/*
 * Keeps one lazily created ZipClient that holds a single InterfaceZip, which callers store with
 * setInterfaceZip and read back with getInterfaceZip.
 */
package com.dramelor.sdk.admin;

public class ZipClient {
    public static ZipClient zipClient;
    public static ZipClient getInstance(){
        if(zipClient==null){
            zipClient=new ZipClient();
        }
        return zipClient;
    }
    public InterfaceZip interfaceZip;

    public InterfaceZip getInterfaceZip() {
        return interfaceZip;
    }

    public void setInterfaceZip(InterfaceZip interfaceZip) {
        this.interfaceZip = interfaceZip;
    }
}
