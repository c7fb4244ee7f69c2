// Stand-in for the SmartDeviceLink library (not served; no car here): the template (layout) of the head unit's screen.
package com.smartdevicelink.proxy.rpc;

public class TemplateConfiguration {
  private String template;

  public TemplateConfiguration setTemplate(String template) {
    this.template = template;
    return this;
  }

  public String getTemplate() { return template; }
}
