// Stand-in for the mtop gateway SDK (outside): marks a request or response data object.
package mtopsdk.mtop.domain;

public interface IMTOPDataObject {
}
