// Stand-in for the Jieli device SDK (com.jieli.lib.dv.control, not served by any registry).
package com.jieli.lib.dv.control.connect.response;

/** Result of one request: Code.SEND_OK (1) once the device took it, else a failure code. */
public interface SendResponse {
    void onResponse(Integer code);
}
