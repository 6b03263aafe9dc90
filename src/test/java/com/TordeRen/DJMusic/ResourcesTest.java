/*
 * Checks each field of the generated R classes against the id the runtime resolves for that type
 * and name. R.styleable is skipped because its fields hold arrays and indices. Names that resolve
 * to 0 are skipped, and at least 40 must match so that an empty lookup cannot pass.
 */
package com.TordeRen.DJMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** Each resource the project defines has the number that R.java gives it. */
	@Test
	public void compiledIdsMatchR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int defined = 0;
		for (Class<?> type : R.class.getClasses()) {
			if (type == R.styleable.class) continue;
			for (Field field : type.getFields()) {
				int compiled = res.getIdentifier(field.getName(), type.getSimpleName(), "com.TordeRen.DJMusic");
				if (compiled == 0) continue;
				assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), compiled);
				defined++;
			}
		}
		assertTrue(defined >= 40);
	}
}
