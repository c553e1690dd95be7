/*
 * Shows a list of client filters for the camera screens. It fetches the logged-in user's clients
 * from the API and puts an "all clients" entry first. When a row is tapped, it stores that
 * client's id in CacheApi.client_id_selected and closes. The list stays empty until the call
 * answers, so a tap can only reach a row that has arrived.
 */
package br.com.obvono.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.obvono.android.domain.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user's clients by name; the one tapped becomes CacheApi.client_id_selected.
 */
public class ClientsListActivity extends AppCompatActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clients_list);
        listView = findViewById(R.id.clients_list);
        // The tapped row's Client, not its position, gives the id, so the fixed first entry yields
        // 0 with no special case.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CacheApi.client_id_selected = ((Client) parent.getItemAtPosition(position)).getId();
                finish();
            }
        });

        // A stored user is required here; with none, getUserLogado returns null and getToken
        // throws before any request.
        UserLogado userLogado = ((App) getApplication()).getUserLogado();
        ObvonoService service = ObvonoService.create(ObvonoService.BASE_URL);
        service.listaClientes(userLogado.getToken()).enqueue(new Callback<Client[]>() {
            @Override
            public void onResponse(Call<Client[]> call, Response<Client[]> response) {
                List<Client> clients = new ArrayList<>();
                // Id 0 brings back the cameras of every client.
                clients.add(new Client(0L, "Todos os clientes"));
                // A null body, for example after an error status, leaves only the "all clients"
                // row.
                if (response.body() != null) clients.addAll(Arrays.asList(response.body()));
                // ArrayAdapter shows each Client through toString, which returns its name.
                listView.setAdapter(new ArrayAdapter<>(ClientsListActivity.this, android.R.layout.simple_list_item_1, clients));
            }

            @Override
            public void onFailure(Call<Client[]> call, Throwable t) {
                // On a network failure the list stays empty and only the error is logged.
                Obvono.Log(t);
            }
        });
    }
}
