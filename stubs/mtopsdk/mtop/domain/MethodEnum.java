// Stand-in for the mtop gateway SDK (outside): HTTP method of a request.
package mtopsdk.mtop.domain;

public enum MethodEnum {
    GET, POST
}
