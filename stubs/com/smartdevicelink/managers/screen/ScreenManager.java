// Stand-in for the SmartDeviceLink library (not served; no car here): the screen of the head unit.
// Changes made between beginTransaction and commit reach the head unit together; outside a
// transaction each change is sent at once.
package com.smartdevicelink.managers.screen;

import com.smartdevicelink.HeadUnit;
import com.smartdevicelink.managers.CompletionListener;
import com.smartdevicelink.managers.file.filetypes.SdlArtwork;
import com.smartdevicelink.proxy.rpc.TemplateConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets fields of the head unit object, queuing changes during a transaction and running them at
 * commit only if connected.
 */
public class ScreenManager {
  private final HeadUnit headUnit;
  private boolean inTransaction;
  private final List<Runnable> pending = new ArrayList<>();
  private final List<CompletionListener> layoutListeners = new ArrayList<>();

  public ScreenManager(HeadUnit headUnit) {
    this.headUnit = headUnit;
  }

  public void beginTransaction() {
    inTransaction = true;
  }

  private void apply(Runnable change) {
    if (inTransaction) {
      pending.add(change);
    } else {
      change.run();
    }
  }

  public void changeLayout(TemplateConfiguration templateConfiguration, CompletionListener listener) {
    apply(() -> headUnit.template = templateConfiguration.getTemplate());
    layoutListeners.add(listener);
    if (!inTransaction) {
      commit(null);
    }
  }

  public void setPrimaryGraphic(SdlArtwork artwork) {
    // Stores the artwork without uploading it, unlike the library, which uploads it.
    apply(() -> headUnit.primaryGraphic = artwork);
  }

  public void setTextField1(String text) {
    apply(() -> headUnit.textField1 = text);
  }

  public void setTextField2(String text) {
    apply(() -> headUnit.textField2 = text);
  }

  public void commit(CompletionListener listener) {
    inTransaction = false;
    boolean connected = headUnit.isConnected();
    if (connected) {
      for (Runnable change : pending) {
        change.run();
      }
    }
    pending.clear();
    List<CompletionListener> listeners = new ArrayList<>(layoutListeners);
    layoutListeners.clear();
    for (CompletionListener l : listeners) {
      l.onComplete(connected);
    }
    if (listener != null) {
      listener.onComplete(connected);
    }
  }
}
