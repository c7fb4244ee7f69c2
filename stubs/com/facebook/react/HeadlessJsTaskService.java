// Stand-in for React Native's HeadlessJsTaskService: each start asks the subclass for its task
// config and hands the task to the JavaScript side (AppRegistry.startHeadlessTask, recorded by
// JavaScriptSide), as the real service does once the React context runs.
package com.facebook.react;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.facebook.react.bridge.JavaScriptSide;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public abstract class HeadlessJsTaskService extends Service {
  protected abstract HeadlessJsTaskConfig getTaskConfig(Intent intent);

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    HeadlessJsTaskConfig config = getTaskConfig(intent);
    if (config != null) {
      JavaScriptSide.record("AppRegistry", "startHeadlessTask", config.getTaskKey(),
          config.getData());
    }
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
