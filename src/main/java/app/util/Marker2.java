package app.util;

/**
 * 标记接口
 */
public interface Marker2 {

}
