// Stand-in for the mtop gateway SDK (outside): protocol of a request.
package mtopsdk.mtop.domain;

public enum ProtocolEnum {
    HTTP, HTTPSECURE
}
