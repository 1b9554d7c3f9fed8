/*
 * Tests a required-field rule that depends on the session's operation modes, and checks that
 * getModoOperacao splits a mode string. Each validation run rebuilds a mock servlet context and
 * the Struts validator plug-in from two rule files, then validates form "f" against a bean. The
 * modes are stored first in the shared mock request's session under "modoOperacao", keyed by "k".
 */
package org.daltaro.validator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.mock.*;
import org.apache.struts.util.MessageResources;
import org.apache.struts.validator.*;
import org.junit.Test;

public class DaltaroFieldChecksTest {
	/**
	 * The bean reports key "k" and treats a field as visible only when the parsed modes include
	 * "EDIT".
	 */
	public static class Moded extends HashMap {
		public String getOperationModeKey() {
			return "k";
		}

		public boolean isFieldVisibleInOperationMode(String field, Collection modes) {
			return modes.contains("EDIT");
		}
	}

	MockHttpServletRequest request = new MockHttpServletRequest(new MockHttpSession());

	/**
	 * Replaces the session attribute each time, so a later call overwrites modes set earlier in
	 * the same test.
	 */
	void modes(String modes) {
		HashMap map = new HashMap();
		map.put("k", modes);
		request.getSession().setAttribute("modoOperacao", map);
	}

	int errors(Object bean, String modes) throws Exception {
		modes(modes);
		MockServletContext context = new MockServletContext();
		context.setAttribute(Globals.MODULE_KEY, new ModuleConfigImpl(""));
		context.setAttribute(Globals.MESSAGES_KEY, MessageResources.getMessageResources(""));
		ValidatorPlugIn plugIn = new ValidatorPlugIn();
		plugIn.setPathnames("/org/daltaro/validator/validator-rules.xml,/validation.xml");
		plugIn.init(new MockActionServlet(context, new MockServletConfig(context)), new ModuleConfigImpl(""));
		ActionMessages errors = new ActionMessages();
		// Runs page 0 of form "f" and collects any failures into errors.
		Resources.initValidator("f", bean, context, request, errors, 0).validate();
		return errors.size();
	}

	@Test
	public void requiredUnlessHidden() throws Exception {
		// With only "VIEW" this bean hides the field, so no error is expected.
		assertEquals(0, errors(new Moded(), "VIEW"));
		assertEquals(1, errors(new Moded(), "VIEW,EDIT"));
		// A plain map expects one error even with only "VIEW".
		assertEquals(1, errors(new HashMap(), "VIEW"));
	}

	@Test
	public void modoOperacao() {
		DaltaroFieldChecks checks = new DaltaroFieldChecks();
		// No modes have been stored yet, so the result is empty.
		assertEquals(0, checks.getModoOperacao("k", request).size());
		modes("A,,B");
		// The empty segment between the commas is dropped.
		assertEquals(Arrays.asList("A", "B"), checks.getModoOperacao("k", request));
		assertEquals(0, checks.getModoOperacao(null, request).size());
		assertEquals(0, checks.getModoOperacao("x", request).size());
	}
}
