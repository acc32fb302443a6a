/*
 * Checks that Puesto.parsearJsonAPuesto picks the puesto kind from "_class_" and that
 * serializarAJson writes back every key it read, for all three kinds; also checks that an unknown
 * class gives null and how a new, unsaved puesto serializes.
 */
package com.veltanix.controlesperiodicos.georgia.modelo.puestos;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PuestoTest {

    /**
     * Fields every kind shares, with values away from defaults (habilitado false, id 31) so a
     * field that is lost or reset fails an assertion.
     */
    private static JSONObject json(String clase) throws Exception {
        return new JSONObject().put("_class_", clase).put("idPuesto", 31).put("numero", "A-1")
                .put("ubicacion", "Hall").put("codigoDeBarras", "779").put("habilitado", false)
                .put("fotosRequeridasCuandoHayErrores", true).put("orden", 4);
    }

    @Test
    public void cadaTipoDePuestoSeLeeYSeEscribeConLasMismasClaves() throws Exception {
        String[][] tipos = {{"PuestoExtintor", "Extintor"}, {"PuestoBIE", "Hidrante"}, {"PuestoSector", "Sector"}};
        for (String[] tipo : tipos) {
            JSONObject original = json(tipo[0]);
            // Only the extintor gets the equipo keys, so the round trip checks them for
            // PuestoExtintor alone.
            if (tipo[1].equals("Extintor"))
                original.put("idEquipo", 66).put("idTipoEquipoRequerido", 2).put("idCapacidadRequerida", 3);

            Puesto puesto = Puesto.parsearJsonAPuesto(original);
            assertEquals(tipo[1], puesto.getTipoPuesto());
            assertEquals(31, puesto.getId());
            assertFalse(puesto.getFueCreado());
            assertEquals("A-1", puesto.getNumero());
            assertFalse(puesto.getHabilitado());

            JSONObject escrito = puesto.serializarAJson();
            // Only the original's keys are compared, so extra keys in the output pass; the message
            // names the failing pair, such as "PuestoBIE.orden".
            for (java.util.Iterator<String> claves = original.keys(); claves.hasNext(); ) {
                String clave = claves.next();
                assertEquals(tipo[0] + "." + clave, original.get(clave), escrito.get(clave));
            }
        }
    }

    @Test
    public void unTipoDesconocidoDaNullYUnPuestoNuevoSaleSinId() throws Exception {
        assertNull(Puesto.parsearJsonAPuesto(json("PuestoDesconocido")));

        PuestoSector nuevo = new PuestoSector();
        // A negative id (-7) is expected to mark the puesto as created and keep "idPuesto" out of
        // the JSON; a null numero must read back as "".
        nuevo.setId(-7);
        nuevo.setNumero(null);
        assertTrue(nuevo.getFueCreado());
        assertEquals("", nuevo.getNumero());
        assertFalse(nuevo.serializarAJson().has("idPuesto"));
    }
}
