/*
 * Adapter that displays a conversation. Each message is drawn with either the received layout or
 * the sent layout, depending on its direction. The list is replaced as a whole through setData.
 */
package com.evmevel.glucometer.app.comunicacion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevel.glucometer.app.R;

import java.util.ArrayList;

public class MensajesAdapter extends BaseAdapter {

	private ArrayList<Mensaje> listadoMensajes;
	private LayoutInflater Inflate = null;

	public MensajesAdapter(MensajesEnviarRecibir res,
			ArrayList<Mensaje> _listadoMensajes) {

		listadoMensajes = _listadoMensajes;
		Inflate = (LayoutInflater) res.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listadoMensajes.size();
	}

	@Override
	public Object getItem(int i) {
		return listadoMensajes.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids are not used; every row reports 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		Mensaje mensaje = listadoMensajes.get(position);

		ContenedorView contenedor;
		// The received and sent layouts differ, so the layout is chosen from the message's
		// direction.
		if (convertView == null) {
			
			if (mensaje.esRecibido()) {
				vi = Inflate
						.inflate(R.layout.lay_mensaje_recibido, null);
			}else if(mensaje.esEnviado()){
				vi = Inflate
						.inflate(R.layout.lay_mensaje_enviado, null);
			}
			contenedor = new ContenedorView();

			if (vi != null) {

				contenedor.mensaje = (TextView) vi.findViewById(R.id.txt_mensaje);
				vi.setTag(contenedor);
			}

		} else {

			// A recycled view may carry the other direction's layout, so a fresh layout is
			// inflated here instead of reusing convertView. This means rows are never actually
			// recycled.
			if (mensaje.esRecibido()) {
				vi = Inflate
						.inflate(R.layout.lay_mensaje_recibido, null);
			}else if(mensaje.esEnviado()){
				vi = Inflate
						.inflate(R.layout.lay_mensaje_enviado, null);
			}
			contenedor = new ContenedorView();
			contenedor.mensaje = (TextView) vi.findViewById(R.id.txt_mensaje);
			vi.setTag(contenedor);

		}

		contenedor.mensaje.setText(mensaje.getMensaje());
		
		return vi;
	}

	public class ContenedorView {
		TextView mensaje;
	}

	/**
	 * Keeps the caller's list reference without copying it and redraws every row.
	 */
	public void setData(ArrayList<Mensaje> mensajeArrayList) {
		listadoMensajes = mensajeArrayList;
		notifyDataSetChanged();   
	}
}
