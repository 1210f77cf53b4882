// Stand-in for the mtop gateway SDK's filter manager (outside): hands a finished request's context to its filters.
package mtopsdk.framework.manager;

import mtopsdk.framework.domain.MtopContext;

public interface FilterManager {
    void callback(String filterName, MtopContext context);
}
