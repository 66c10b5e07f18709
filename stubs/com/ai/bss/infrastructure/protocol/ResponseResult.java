package com.ai.bss.infrastructure.protocol;

/**
 * Stand-in for the maker's response envelope, which can't be had here: a success flag, a message
 * and the data, written by Jackson as JSON. The factory names are spelled as the callers call them.
 */
public class ResponseResult<T> {

    private final boolean success;

    private final String message;

    private final T data;

    private ResponseResult(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static <T> ResponseResult<T> sucess(T data) {
        return new ResponseResult<>(true, "success", data);
    }

    public static <T> ResponseResult<T> sucess() {
        return sucess(null);
    }

    public static <T> ResponseResult<T> error(String message) {
        return new ResponseResult<>(false, message, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
