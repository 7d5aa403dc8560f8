package so.core.transaction.mex;

import so.core.ValueObject;
import so.exception.BadInputParametersException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownApplicationException;

/**
 * Cambio de tarjeta (op35, so.core.transaction.ChgCardUser) con las claves de la API de Mexico:
 * oldalias, newalias, pdgroup y grupobaja, el grupo al que pasa el usuario antiguo en la baja
 * virtual (en lugar del GrupoBaja de mops.cfg).
 */
public class ChgCardUser extends so.core.transaction.ChgCardUser {

	/**
	 * This is set by validateInput and read through getGrupoBaja, so validateInput must run on
	 * this instance before the parent logic.
	 */
	private String grupoBajaMex = null;

	public ChgCardUser() throws SecurityInitialitationException, SecurityForbidenOpException, SecurityAppIDNotFoundException, MaxOperationsLimit, SecurityUnknownApplicationException, SecurityGenericException {
		super();
	}

	protected String getGrupoBaja() {
		return grupoBajaMex;
	}

	protected void validateInput(ValueObject inputObject) throws BadInputParametersException {
		String grupoBaja = inputObject.getString("grupobaja");
		// A blank grupobaja is rejected before any key is copied.
		if (grupoBaja == null || grupoBaja.trim().equals(""))
			throw new BadInputParametersException();
		grupoBajaMex = grupoBaja.trim();
		// The API keys are copied to the names the parent class reads. This must happen before
		// super.validateInput checks them.
		inputObject.putString("oldAlias", inputObject.getString("oldalias"));
		inputObject.putString("newAlias", inputObject.getString("newalias"));
		super.validateInput(inputObject);
	}
}
