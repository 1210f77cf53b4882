// Stand-in for the mtop gateway SDK (outside): JSON flavour of a response.
package mtopsdk.mtop.domain;

public enum JsonTypeEnum {
    JSON, ORIGINALJSON
}
