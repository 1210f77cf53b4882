package app.mvp;

/**
 * 这些接口只是个标记而已
 */
public interface BaseModel {
}
