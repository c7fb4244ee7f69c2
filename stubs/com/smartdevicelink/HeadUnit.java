// Stand-in for the SmartDeviceLink library (not served; no car here): the car's head unit.
// One per process. It keeps what the app has put on it (template, text fields, primary graphic, soft
// buttons, subscribed buttons, submenus and commands), answers each request as a head unit would
// (a command needs its submenu, ids are unique, only existing commands can be deleted), and lets a
// test or the example connect it and deliver HMI status, button presses and menu commands.
package com.smartdevicelink;

import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.file.filetypes.SdlArtwork;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.AddSubMenu;
import com.smartdevicelink.proxy.rpc.DeleteCommand;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.SubscribeButton;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.FunctionID;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class HeadUnit {
  private static HeadUnit current = new HeadUnit();

  public static synchronized HeadUnit get() {
    return current;
  }

  /** A new head unit, not connected, with nothing on it. */
  public static synchronized HeadUnit reset() {
    current = new HeadUnit();
    return current;
  }

  private boolean connected;
  private SdlManager app;

  public final List<RPCRequest> received = new ArrayList<>();
  public String template;
  public String textField1;
  public String textField2;
  public SdlArtwork primaryGraphic;
  public List<SoftButton> softButtons = new ArrayList<>();
  public final Set<ButtonName> subscribedButtons = new LinkedHashSet<>();
  public final Map<Integer, AddSubMenu> subMenus = new TreeMap<>();
  public final Map<Integer, AddCommand> commands = new TreeMap<>();

  private HeadUnit() {}

  public boolean isConnected() {
    return connected;
  }

  /** The phone is plugged in: an app that is registered already starts now. */
  public void connect() {
    connected = true;
    if (app != null) {
      app.started();
    }
  }

  public void register(SdlManager manager) {
    app = manager;
    if (connected) {
      manager.started();
    }
  }

  public void unregister(SdlManager manager) {
    if (app == manager) {
      app = null;
    }
  }

  public RPCResponse handle(RPCRequest request) {
    received.add(request);
    if (!connected || app == null) {
      return new RPCResponse(false, "APPLICATION_NOT_REGISTERED");
    }
    if (request instanceof AddSubMenu) {
      AddSubMenu menu = (AddSubMenu) request;
      if (subMenus.containsKey(menu.getMenuID())) {
        return new RPCResponse(false, "INVALID_ID");
      }
      subMenus.put(menu.getMenuID(), menu);
    } else if (request instanceof AddCommand) {
      AddCommand command = (AddCommand) request;
      Integer parent = command.getMenuParams() == null ? null : command.getMenuParams().getParentID();
      if (commands.containsKey(command.getCmdID()) || (parent != null && !subMenus.containsKey(parent))) {
        return new RPCResponse(false, "INVALID_ID");
      }
      commands.put(command.getCmdID(), command);
    } else if (request instanceof DeleteCommand) {
      if (commands.remove(((DeleteCommand) request).getCmdID()) == null) {
        return new RPCResponse(false, "INVALID_ID");
      }
    } else if (request instanceof Show) {
      softButtons = new ArrayList<>(((Show) request).getSoftButtons());
    } else if (request instanceof SubscribeButton) {
      subscribedButtons.add(((SubscribeButton) request).getButtonName());
    }
    return new RPCResponse(true, null);
  }

  /** The names of the commands under one submenu, in their positions. */
  public List<String> commandNames(int subMenuId) {
    List<AddCommand> under = new ArrayList<>();
    for (AddCommand c : commands.values()) {
      if (c.getMenuParams().getParentID() == subMenuId) {
        under.add(c);
      }
    }
    under.sort((a, b) -> a.getMenuParams().getPosition() - b.getMenuParams().getPosition());
    List<String> names = new ArrayList<>();
    for (AddCommand c : under) {
      names.add(c.getCmdID() + " " + c.getMenuParams().getMenuName());
    }
    return names;
  }

  public void sendHmiStatus(HMILevel level, boolean firstRun) {
    if (app != null) {
      app.notified(FunctionID.ON_HMI_STATUS, new OnHMIStatus(level, firstRun));
    }
  }

  /** A hardware button: it reaches the app only when subscribed. */
  public void pressButton(ButtonName name) {
    if (app != null && subscribedButtons.contains(name)) {
      app.notified(FunctionID.ON_BUTTON_PRESS, new OnButtonPress(name, null));
    }
  }

  /** A soft button on the screen: it reaches the app only when shown. */
  public void pressSoftButton(int id) {
    for (SoftButton b : softButtons) {
      if (b.getSoftButtonID() == id && app != null) {
        app.notified(FunctionID.ON_BUTTON_PRESS, new OnButtonPress(ButtonName.CUSTOM_BUTTON, id));
        return;
      }
    }
  }

  /** A menu command: it reaches the app only when the command exists. */
  public void selectCommand(int cmdId) {
    if (app != null && commands.containsKey(cmdId)) {
      app.notified(FunctionID.ON_COMMAND, new OnCommand(cmdId));
    }
  }
}
