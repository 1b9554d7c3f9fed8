/*
 * Extends the Struts field checks with a required rule that is skipped when the bean reports the
 * field as hidden in its current operation mode. Reflection finds getOperationModeKey and
 * isFieldVisibleInOperationMode on the bean. The key picks a comma-separated mode list from a
 * session map, and getModoOperacao splits it into the collection passed to the visibility check.
 * If any reflective step throws, the trace is printed and the standard required check runs.
 */
package org.daltaro.validator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.validator.FieldChecks;

public class DaltaroFieldChecks extends FieldChecks {
	public boolean cptValidateRequired(Object bean, 
					ValidatorAction va, 
					Field field, 
					ActionMessages errors, 
					Validator validator, 
					HttpServletRequest request) {
	
	    String fieldName = field.getProperty();
		try {
			Method operationModeKey = bean.getClass().getMethod("getOperationModeKey", null);
			Collection modosOperacao = getModoOperacao((String)operationModeKey.invoke(bean, null), request);
			Method existeCampoModoOperacao = bean.getClass().getMethod("isFieldVisibleInOperationMode", 
					new Class[]{String.class, Collection.class});

			// Fields hidden in the current operation mode are not required
			if (!(Boolean)existeCampoModoOperacao.invoke(bean, new Object[]{fieldName, modosOperacao})) {
				// Returning true counts the field as valid without adding anything to errors.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return FieldChecks.validateRequired(bean, va, field, errors, validator, request);
	}

	
	/**
	 * Yields an empty collection when the session map is absent, the key is null or the key has no
	 * entry. Splitting "A,,B" gives [A, B], since StringTokenizer drops empty tokens.
	 */
	protected Collection<String> getModoOperacao(String chave, HttpServletRequest request) {
		Collection<String> modoOperacao = new ArrayList<String>();
		if (request.getSession().getAttribute("modoOperacao")!=null){
			HashMap map = (HashMap)request.getSession().getAttribute("modoOperacao");	
			if ((chave!=null)&&(map.get(chave)!=null)) {
				String modoOperacaoStr = (String)map.get(chave);
				StringTokenizer st = new StringTokenizer(modoOperacaoStr, ",");
				while (st.hasMoreTokens()) {
					modoOperacao.add(st.nextToken());
				}
			}	
		}
		return modoOperacao;
	}

}
