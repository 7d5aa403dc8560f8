package so.core.transaction.mex;

import so.core.ValueObject;
import so.core.transaction.DelUser;
import so.exception.BadInputParametersException;
import so.exception.LDAPLogicException;
import so.exception.MaxOperationsLimit;
import so.exception.SecurityAppIDNotFoundException;
import so.exception.SecurityForbidenOpException;
import so.exception.SecurityGenericException;
import so.exception.SecurityInitialitationException;
import so.exception.SecurityUnknownApplicationException;

/**
 * Baja virtual de DelUser (op15) sea cual sea BajaFisica: el usuario pasa al grupo grupobaja que
 * indica la llamada y queda bloqueado. RESULT como DelUser: 0, -10 usuario o grupo no
 * encontrado, -8 ya estaba en el grupo, -11 no se pudo dar de baja.
 */
public class DelUserVirtual extends DelUser {

	private String grupoBajaMex = null;

	public DelUserVirtual() throws SecurityForbidenOpException, SecurityUnknownApplicationException, SecurityInitialitationException, SecurityGenericException, SecurityAppIDNotFoundException, MaxOperationsLimit {
		super();
	}

	protected ValueObject ldapLogic(ValueObject VObj_input) throws LDAPLogicException {
		// doBajaVirtual is always called, so the BajaFisica setting never selects a physical
		// delete here.
		return doBajaVirtual(VObj_input);
	}

	protected String getGrupoBaja() {
		return grupoBajaMex;
	}

	protected void validateInput(ValueObject InputObject) throws BadInputParametersException {
		String alias = InputObject.getString("alias");
		String bank = InputObject.getString("bank");
		String grupoBaja = InputObject.getString("grupobaja");
		// alias, bank and grupobaja must all be non-blank; the group is kept trimmed.
		if ((alias == null) || (bank == null) || (grupoBaja == null) || alias.trim().equals("") || bank.trim().equals("") || grupoBaja.trim().equals(""))
			throw new BadInputParametersException();
		grupoBajaMex = grupoBaja.trim();
	}
}
