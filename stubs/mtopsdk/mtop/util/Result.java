// Stand-in for the mtop gateway SDK (outside): a parse result (success, error code and text, model).
package mtopsdk.mtop.util;

public class Result<T> {
    private boolean success;
    private String errCode;
    private String errInfo;
    private T model;

    public Result() {
    }

    public Result(T model) {
        this.model = model;
        this.success = true;
    }

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getErrCode() { return errCode; }
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public String getErrInfo() { return errInfo; }
    public void setErrInfo(String errInfo) { this.errInfo = errInfo; }
    public T getModel() { return model; }
    public void setModel(T model) { this.model = model; }
}
