package com.garbera.iweather.net.request;

/**
 * http请求
 */
public abstract class HttpRequest {
    /**
     * Status code and message of the HTTP response. They are handed to onResponse together with
     * the body bytes.
     */
    public static class Response{
        public int code;
        public String message;
    }

    /**
     * 请求方式，默认POST
     */
    protected String httpMethod = "POST";

    /**
     * Defaults to JSON in UTF-8. A subclass that overrides getBody with another encoding should
     * reassign this to match.
     */
    protected String mediaType = "application/json; charset=utf-8";


    /**
     * 构造已请求体
     * @return 请求内容体
     */
    public byte[] getBody(){
        // Null means the request carries no body. Subclasses override this to supply one.
        return null;
    }

    public String getMediaType(){
        return mediaType;
    }

    /**
     * 获取请求方式
     *
     * @return 请求方式，默认POST
     */
    public String getMethod() {
        return httpMethod;
    }

    /**
     * 该请求的url
     *
     * @return 请求的URL
     */
    public abstract String getUrl();

    /**
     * 单个请求的类型
     *
     * @return 请求类型，默认0
     */
    public int getUrlType() {
        return 0;
    }

    /**
     * 将服务器返回的数据转化成结构体返回，如果正确获取则返回Object，失败则返回null
     *
     * @param data     内容体
     * @param response 响应头信息
     * @return 解析到的具体类型，如果解析失败则返回null
     */
    public abstract Object onResponse(byte[] data, Response response);

}
