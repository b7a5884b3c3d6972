package com.dorderel.service;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAnomalias;
import com.dorderel.data.RepoAvisos;
import com.dorderel.models.Anomalia;
import com.dorderel.models.Atrapamiento;
import com.dorderel.models.Aviso;
import com.dorderel.models.Documento;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.LineaMantenimientoPlus;
import com.dorderel.models.LineaOT;
import com.dorderel.models.Parte;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.google.gson.Gson;
import java.util.Date;
import java.util.List;

public class SyncData {

    /**
     * Envía las firmas de los partes archivados del operario.
     */
    public void sendFirmasParte() {
        String codigoOperario = DorderelApplication.getCodigoOperario();

        List<String[]> rows = DataContext.getPartes().getAllArchived(codigoOperario, false, false);
        // The progress range equals the number of archived rows, and increment() runs once per row
        // whether or not the send succeeded.
        setRange(rows.size());
        for (String[] r : rows) {
            // Column 0 of each archived row holds the parte id.
            sendFirmasParte(Integer.parseInt(r[0]));
            increment();
        }
    }

    /**
     * Envía un parte de mano de obra con las firmas.
     *
     * @param idParte Id del parte
     */
    public void sendFirmasParte(int idParte) {
        try {
            List<Parte> partes = (List<Parte>) DataContext.getPartes().getById(idParte);
            if (partes == null) return;
            for (Parte parte : partes) {
                Gson gson = GsonHelper.createNetGson();
                String url = getServiceUrl();
                RestClient rest = new RestClient(url + "/Partes/SendFirmas");
                rest.AddHeader("Content-type", "application/json");
                // Signature files are read from <root>/partes/P<operario>_<id>.png for the client
                // and _OP1_/_OP2_ variants for each operator; for operario 5 and id 12 the client
                // file is P5_12.png.
                String prefix = Company.getRootPath() + "/partes/P" + parte.getCodigoOperario(), ext = parte.getId() + ".png";
                String data = gson.toJson(parte);
                rest.Initialize(url + "/Partes/SendFirmas");
                rest.AddPart("data", data);
                rest.AddImage("firmaCliente", prefix + "_" + ext);
                rest.AddImage("firmaOperario", prefix + "_OP1_" + ext);
                rest.AddImage("firmaOperario2", prefix + "_OP2_" + ext);
                rest.Execute(RestClient.RequestMethod.POST);
                String response = rest.getResponse();
                // Any reply other than exactly "1" is logged as a warning; the parte is not marked
                // locally, so it goes out again on the next run.
                if (!"1".equals(response)) {
                    if(response == null){
                        response = "Error sending Parte";
                    }
                    Log.w("SyncData", response);
                }
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    /**
     * Envía las firmas de una OT al servidor
     *
     * @param id id de la línea de la orden de trabajo de la cual queremos enviar las firmas
     */
    public void sendFirmasOt(int id) {
        try {
            LineaOT ot = DataContext.getOrdenesTrabajo()
                    .getLineaById(id);
            if (ot == null) return;
            Gson gson = GsonHelper.createNetGson();
            String url = getServiceUrl();
            RestClient rest = new RestClient(url + "/OT/SendFirmas");
            rest.AddHeader("Content-type", "application/json");
            // Same naming as partes under the ots folder with prefix "O": for operario 5 and line
            // 12, O5_12.png, O5_OP1_12.png and O5_OP2_12.png.
            String prefix = Company.getRootPath() + "/ots/O" + ot.getCodigoOperario(), ext = ot.getId() + ".png";
            String data = gson.toJson(ot, LineaOT.class);
            rest.Initialize(url + "/OT/SendFirmas");
            rest.AddPart("data", data);
            rest.AddImage("firmaCliente", prefix + "_" + ext);
            rest.AddImage("firmaOperario", prefix + "_OP1_" + ext);
            rest.AddImage("firmaOperario2", prefix + "_OP2_" + ext);
            rest.Execute(RestClient.RequestMethod.POST);
            String response = rest.getResponse();
            if (!"1".equals(response)) {
                if(response == null){
                    response = "Error sending OrdenTrabajo";
                }
                Log.w("SyncData", response);
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    /**
     * Envía las firmas de todas las OT archivadas del operario.
     */
    public void sendFirmasOt() {
        String codigoOperario = DorderelApplication.getCodigoOperario();

        List<String[]> rows = DataContext.getOrdenesTrabajo().getAllArchived(codigoOperario, false, false);
        setRange(rows.size());
        for (String[] r : rows) {
            // Archived OT rows carry the line id in column 1, unlike partes and engrases, which
            // use column 0; sendFirmasOt(int) looks the id up as a LineaOT line.
            sendFirmasOt(Integer.parseInt(r[1]));
            increment();
        }
    }

    /**
     * Envía todos los documentos pendientes de hacer el traspaso de gestion documental
     */
    public void sendGestionDocumental() {
        List<Documento> documentos = DataContext.getDocumentos().getPendientesTraspaso();
        // Progress advances once per document even when sending it fails.
        setRange(documentos.size());
        for (Documento documento : documentos) {
            sendDocumento(documento);
            increment();
        }
    }

    /**
     * Envía un documento al servidor
     *
     * @param documento Documento a enviar
     */
    private void sendDocumento(Documento documento) {
        try {
            Gson gson = GsonHelper.createNetGson();
            String url = getServiceUrl();
            RestClient rest = new RestClient(url + "/GestionDocumental/AddNew");
            rest.AddHeader("Content-type", "application/json");
            String data = gson.toJson(documento);
            rest.Initialize(url + "/GestionDocumental/AddNew");
            rest.AddPart("data", data);
            // The file itself goes out as the "file" part alongside the JSON metadata.
            rest.AddImage("file", documento.getFilePath());
            rest.Execute(RestClient.RequestMethod.POST);
            String response = rest.getResponse();
            if (!"1".equals(response)) {
                if(response == null){
                    response = "Error sending Documento";
                }
                Log.w("SyncData", response);
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    /**
     * Envía las firmas de todos los engrases archivados del operario.
     */
    public void sendFirmasEngrase() {
        String codigoOperario = DorderelApplication.getCodigoOperario();

        List<String[]> rows = DataContext.getEngrases().getAllArchived(codigoOperario, false, null, null);
        setRange(rows.size());
        for (String[] r : rows) {
            sendFirmasEngrase(Integer.parseInt(r[0]));
            increment();
        }
    }

    /**
     * Envía las firmas de un engrase al servidor
     *
     * @param idEngrase id del engrase del cual queremos enviar las firmas
     */
    public void sendFirmasEngrase(int idEngrase) {
        try {
            List<LineaEngrase> engrases = DataContext.getEngrases()
                    .getLineasByIdEngrase(idEngrase);
            if (engrases == null) return;
            for (LineaEngrase engrase : engrases) {
                Gson gson = GsonHelper.createNetGson();
                String url = getServiceUrl();
                RestClient rest = new RestClient(url + "/Engrases/SendFirmas");
                rest.AddHeader("Content-type", "application/json");
                // Same naming under engrases with prefix "E"; each line of the engrase is posted
                // separately with its own files.
                String prefix = Company.getRootPath() + "/engrases/E" + engrase.getCodigoOperario(), ext = engrase.getId() + ".png";
                String data = gson.toJson(engrase);
                rest.Initialize(url + "/Engrases/SendFirmas");
                rest.AddPart("data", data);
                // A missing client or first-operator signature is logged but the request is still
                // sent; the second operator's signature is optional and unchecked.
                if (!rest.AddImage("firmaCliente", prefix + "_" + ext)) {
                    Log.e("SyncData", "No se ha podido enviar la firma del cliente");
                }
                if (!rest.AddImage("firmaOperario", prefix + "_OP1_" + ext)) {
                    Log.e("SyncData", "No se ha podido enviar la firma del operario");
                }
                rest.AddImage("firmaOperario2", prefix + "_OP2_" + ext);
                rest.Execute(RestClient.RequestMethod.POST);
                String response = rest.getResponse();
                if (!"1".equals(response)) {
                    if(response == null){
                        response = "Error sending Engrase";
                    }
                    Log.w("SyncData", response);
                }
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    /**
     * Envía los atrapamientos pendientes al servidor.
     */
    private void sendAtrapamientos() {
        try {
            List<Atrapamiento> atrapamientos = DataContext.getAtrapamientos().getAllSendingPending();
            // With nothing pending, no client is built and no request is made.
            if (!atrapamientos.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String url = getServiceUrl();
                RestClient rest = new RestClient(url + "/Atrapamientos/Update");
                rest.AddHeader("Content-type", "application/json");
                for (Atrapamiento atrapamiento : atrapamientos) {
                    String data = gson.toJson(atrapamiento, Atrapamiento.class);
                    // One RestClient is reused for every item; Initialize resets it to the
                    // endpoint before each item's parts are added.
                    rest.Initialize(url + "/Atrapamientos/Update");
                    rest.AddPart("data", data);
                    rest.Execute(RestClient.RequestMethod.POST);
                    String response = rest.getResponse(),
                            codigoAtrapamiento = null;
                    if (response != null && response.startsWith("1,")) {
                        // The server replies "1,<code>" on success; the code becomes the local
                        // atrapamiento number, and fechaTraspaso is set so the row leaves the
                        // pending list.
                        codigoAtrapamiento = response.split(",")[1];
                        atrapamiento.setNumAtrapamiento(codigoAtrapamiento);
                        atrapamiento.setFechaTraspaso(new Date());
                        DataContext.getAtrapamientos().update(atrapamiento);
                    } else {
                        if(response == null){
                            response = "Error sending Atrapamiento";
                        }
                        Log.w("SyncData", response);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    /**
     * Envía los mantenimientos plus pendientes al servidor
     */
    private void sendMantenimientosPlus() {
        try {
            List<LineaMantenimientoPlus> mantenimientos = DataContext.getMantenimientosPlus().getAllSendingPending();
            if (!mantenimientos.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                String url = getServiceUrl();
                RestClient rest = new RestClient(url + "/MantenimientoPlus/Update");
                rest.AddHeader("Content-type", "application/json");
                for (LineaMantenimientoPlus mantenimiento : mantenimientos) {
                    String prefix = Company.getRootPath() + "/mtoPlus/M" + mantenimiento.getCodigoOperario(),
                            ext = mantenimiento.getId() + ".png",
                            data = gson.toJson(mantenimiento, LineaMantenimientoPlus.class);
                    rest.Initialize(url + "/MantenimientoPlus/Update");
                    rest.AddPart("data", data);
                    rest.AddImage("firmaCliente", prefix + "_" + ext);
                    rest.AddImage("firmaOperario", prefix + "_OP1_" + ext);
                    rest.AddImage("firmaOperario2", prefix + "_OP2_" + ext);
                    rest.Execute(RestClient.RequestMethod.POST);
                    String response = rest.getResponse(),
                            codigoAviso = null,
                            numParte = null;
                    if (response != null && response.startsWith("1,")) {
                        // Success is "1,<aviso>[,<parte>]": "1,A12,P7" stores aviso A12 and parte
                        // P7, while "1,A12" leaves the parte number unchanged.
                        String[] parts = response.split(",");
                        codigoAviso = parts[1];
                        mantenimiento.setNumAviso(codigoAviso);
                        if(parts.length > 2){
                            numParte = parts[2];
                            mantenimiento.setNumParteDorderel(numParte);
                        }
                        mantenimiento.setFechaTraspaso(new Date());
                        DataContext.getMantenimientosPlus().updateTraspasado(mantenimiento);
                        if(mantenimiento.getRecordatorios() != null && !mantenimiento.getRecordatorios().isEmpty()){
                            // Recordatorios are marked as sent under type "M" only after the
                            // mantenimiento is stored as transferred, so a failed send leaves them
                            // pending too.
                            DataContext.getRecordatorios().markAsSended("M", mantenimiento.getId());
                        }
                    } else {
                        if(response == null){
                            response = "Error sending Aviso";
                        }
                        Log.w("SyncData", response);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    /**
     * Sincroniza el estado de los avisos activos del operario
     */
    public void resyncAllAvisosPending() {
        try {
            // Read and justified avisos are sent first so the server has them before states are
            // pulled back.
            sendAvisosReaded();
            if (Company.isBeltran()) {
                sendAvisosJustificados();
            }
            String codigoOperario = DorderelApplication.getCodigoOperario();
            // Without a logged-in operario there is nothing to sync, and the progress range is
            // never set.
            if (codigoOperario == null) return;
            RepoAvisos repo = DataContext.getAvisos();
            List<Aviso> avisos = repo.getAllActive(codigoOperario, true);
            int count = avisos.size();
            // Returning on an empty list keeps setRange from being called with zero.
            if (count == 0) return;
            setRange(count);
            String url = getServiceUrl();
            RestClient rest = new RestClient(url + "/Avisos/SyncState");
            for (Aviso aviso : avisos) {
                // Avisos whose number is "ALTA" are skipped for the request but still advance the
                // progress counter, so the counter always ends at count.
                if (!StringUtils.isEquals(aviso.getNumAviso(), "ALTA")) {
                    String text = null;
                    rest.Initialize(url + "/Avisos/SyncState");
                    rest.AddParam("numAvi", aviso.getNumAviso());
                    rest.AddParam("codigoOperario", codigoOperario);
                    rest.Execute(RestClient.RequestMethod.GET);
                    String response = rest.getResponse();
                    if (response != null && response.startsWith("1,")) {
                        // A reply of "1,<estado>" carries the new state after the two-character
                        // "1," prefix; for "1,CERRADO" the stored text is "CERRADO".
                        text = response.substring(2);
                        repo.updateEstado(aviso, text);
                    } else {
                        if(response == null){
                            response = "Error syncronizing engrase";
                        }
                        Log.w("SyncData", response);
                    }
                }
                increment();
            }
        } catch (Exception ex) {
            Log.e("SyncData", ex);
        }
    }

    /**
     * Sincroniza el estado de las anomalias activas ya traspasadas
     */
    public void resyncAllAnomaliasPending() {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null) return;
            RepoAnomalias repo = DataContext.getAnomalias();
            List<Anomalia> anomalias = repo.getAllActive(codigoOperario);
            int count = anomalias.size();
            if (count == 0) return;
            setRange(count);
            String url = getServiceUrl();
            RestClient rest = new RestClient(url + "/Anomalias/SyncState");
            for (Anomalia anomalia : anomalias) {
                // Only anomalias already sent (fechaTraspaso set) have a server number to query;
                // the rest are skipped without a request.
                if (anomalia.getFechaTraspaso() != null) {
                    String text = null;
                    rest.Initialize(url + "/Anomalias/SyncState");
                    rest.AddParam("numAnomalia", anomalia.getNumAnomalia());
                    rest.AddParam("codigoOperario", codigoOperario);
                    rest.Execute(RestClient.RequestMethod.GET);
                    String response = rest.getResponse();
                    if (response != null && response.startsWith("1,")) {
                        text = response.substring(2);
                        repo.updateEstado(anomalia, text);
                    } else {
                        if(response == null){
                            response = "Error syncronizing engrase";
                        }
                        Log.w("SyncData", response);
                    }
                }
            }
            // The progress counter advances once per call here, after the loop, not once per
            // anomaly, so the bar set to count steps never reaches its range.
            increment();
        } catch (Exception ex) {
            Log.w("SyncData", ex);
        }
    }

    /**
     * Checks engrases with no filter on id, type or nave.
     */
    public int checkEngrases(boolean notify){
        return checkEngrases(notify, null, null, null);
    }

    /**
     * Delegates with 0 as the final argument.
     */
    public int checkEngrases(boolean notify, String idEngrase, String tipo, String nave){
        return checkEngrases(notify, idEngrase, tipo, nave, 0);
    }

}
