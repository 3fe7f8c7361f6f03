/*
 * Holds one glucose measurement as plain strings, filled through the constructor and read by the
 * measurement screens and list rows.
 */
package com.evmevel.glucometer.app.gestionGlucosa;

public class ObjetoMedicion {

    /**
     * Epoch milliseconds as decimal text; the screens parse it with Long.parseLong, so it must be
     * numeric.
     */
    private String fecha;
    /**
     * Fixed at construction; every other field has a setter except telefonoPaciente.
     */
    private final String ID;
    /**
     * Stored as text but parsed with Integer.valueOf for the progress bars, so it must hold a
     * whole number.
     */
    private String nivelGlucosa;
    private String ultimaComida;
    /**
     * Also epoch milliseconds as text, parsed only when ultimaComida holds a real meal.
     */
    private String horaUltimaComida;
    private String medicamento;
    private String sintomas;
    private String telefonoPaciente;

    /**
     * Stores every argument as given with no parsing or checks, so format errors surface only when
     * a screen parses the strings.
     */
    public ObjetoMedicion(String ID, String fecha, String nivelGlucosa, String ultimaComida, String horaUltimaComida, String medicamento, String sintomas, String telefonoPaciente){
        this.ID = ID;
        this.fecha = fecha;
        this.nivelGlucosa = nivelGlucosa;
        this.ultimaComida = ultimaComida;
        this.horaUltimaComida = horaUltimaComida;
        this.medicamento = medicamento;
        this.sintomas = sintomas;
        this.telefonoPaciente = telefonoPaciente;
    }

    public void setFecha(String fecha)  {
        this.fecha = fecha;
    }

    public String getID(){
        return ID;
    }

    public String getFecha(){
        return fecha;
    }

    public String getNivelGlucosa(){
        return nivelGlucosa;
    }

    public String getUltimaComida(){
        return ultimaComida;
    }

    public String getHoraUltimaComida() { return horaUltimaComida; }

    public String getMedicamento(){
        return medicamento;
    }

    public String getSintomas(){
        return sintomas;
    }

    public String getTelefonoPaciente() { return  telefonoPaciente; }

    public void setNivelGlucosa(String nivel) {
        nivelGlucosa = nivel;
    }

    public void setUltimaComida(String ultima) {
        ultimaComida = ultima;
    }

    public void setHoraUltimaComida(String hora) { horaUltimaComida = hora; }

    public void setMedicamento(String medicamento) {
        this.medicamento = medicamento;
    }

    public void setSintomas(String sintomas) {
        this.sintomas = sintomas;
    }
}
