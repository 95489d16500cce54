/*
 * Checks that creating the service fills the shared plugin manager and that its start, bind and
 * destroy calls reach that manager.
 */
package com.nativex.msdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;

import com.nativex.msdk.pluginFramework.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MVServiceTest {

	@Test
	public void serviceCreatesItsPluginManagerAndForwardsItsLifecycle() {
		ServiceController<MVService> controller = Robolectric.buildService(MVService.class).create();
		// The static instance is read only after create has run.
		PluginManager manager = PluginManager.instance;
		assertNotNull(manager.providerWrapper.provider);
		assertTrue(manager.running);

		assertEquals(Service.START_STICKY, controller.get().onStartCommand(new Intent(), 0, 1));
		// One onStartCommand call gives one counted start.
		assertEquals(1, manager.starts);
		// onBind returns the manager's own binder object.
		assertSame(manager.binder, controller.get().onBind(new Intent()));

		controller.destroy();
		// Destroying the service stops the manager it created.
		assertFalse(manager.running);
	}
}
