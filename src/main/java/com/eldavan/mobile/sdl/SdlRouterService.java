/*
 * Empty subclass that gives defineLocalSdlRouterClass an app-owned router service class.
 */
package com.eldavan.mobile.sdl;

public class SdlRouterService extends com.smartdevicelink.transport.SdlRouterService {


}
