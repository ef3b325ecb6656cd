package ir.mivitia.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ir.mivitia.App;
import ir.mivitia.R;
import ir.mivitia.Screens.PriceChooser;
import ir.mivitia.WebServices.C_Soap;
import ir.mivitia.WebServices.C_User;

/**
 * The user's account: register with name and phone, confirm with the texted code, then name,
 * phone and wallet, with wallet top-up and log out.
 */
public class F_User extends Fragment {
    static final int REQ_WALLET = 416;

    View view, LL_Step_1, LL_Step_2, LL_UserInfo;
    EditText userName, phone, confirm;
    TextView tv_uInfo;
    Handler handler = new Handler(Looper.getMainLooper());
    String registeredPhone = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_user, container, false);
        LL_Step_1 = view.findViewById(R.id.LL_Step_1);
        LL_Step_2 = view.findViewById(R.id.LL_Step_2);
        LL_UserInfo = view.findViewById(R.id.LL_UserInfo);
        userName = view.findViewById(R.id.userName);
        phone = view.findViewById(R.id.phone);
        confirm = view.findViewById(R.id.confirm);
        tv_uInfo = view.findViewById(R.id.tv_uInfo);

        view.findViewById(R.id.next1).setOnClickListener(v -> register());
        view.findViewById(R.id.next2).setOnClickListener(v -> confirmCode());
        view.findViewById(R.id.addWallet).setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), PriceChooser.class), REQ_WALLET));
        view.findViewById(R.id.logout).setOnClickListener(v -> {
            App.deleteUser(getContext());
            showStep(LL_Step_1);
        });

        if (App.userInfo.Id > 0 && App.userInfo.isConfirmed == 1)
            showUserInfo();
        else
            showStep(LL_Step_1);
        return view;
    }

    void showStep(View step) {
        LL_Step_1.setVisibility(step == LL_Step_1 ? View.VISIBLE : View.GONE);
        LL_Step_2.setVisibility(step == LL_Step_2 ? View.VISIBLE : View.GONE);
        LL_UserInfo.setVisibility(step == LL_UserInfo ? View.VISIBLE : View.GONE);
    }

    void showUserInfo() {
        tv_uInfo.setText("نام: " + App.userInfo.UserName + "\n"
                + "تلفن: " + App.userInfo.Phone + "\n"
                + "کیف پول: " + App.priceFormat(App.userInfo.Wallet) + " تومان");
        showStep(LL_UserInfo);
    }

    void message(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    void register() {
        String name = userName.getText().toString().trim();
        String number = phone.getText().toString().trim();
        if (name.isEmpty() || number.isEmpty()) {
            message("لطفاً نام و شماره تلفن را وارد کنید");
            return;
        }
        new Thread(() -> {
            C_User user = null;
            try {
                user = new C_Soap().RegisterUser(name, number);
            } catch (Exception e) {
                e.printStackTrace();
            }
            C_User registered = user;
            handler.post(() -> {
                if (registered != null && registered.Id > 0) {
                    registeredPhone = number;
                    showStep(LL_Step_2);
                } else
                    message("ثبت نام انجام نشد، لطفاً دوباره تلاش کنید");
            });
        }).start();
    }

    void confirmCode() {
        String code = confirm.getText().toString().trim();
        if (code.isEmpty()) {
            message("لطفاً کد تأیید را وارد کنید");
            return;
        }
        new Thread(() -> {
            C_User user = null;
            try {
                user = new C_Soap().ConfirmUser(code, registeredPhone);
            } catch (Exception e) {
                e.printStackTrace();
            }
            C_User confirmed = user;
            handler.post(() -> {
                if (confirmed != null && confirmed.Id > 0 && confirmed.isConfirmed == 1) {
                    App.userInfo = confirmed;
                    App.saveUser(getContext());
                    showUserInfo();
                } else
                    message("کد وارد شده صحیح نیست");
            });
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PriceChooser has read the user again
        if (requestCode == REQ_WALLET && resultCode == Activity.RESULT_OK && LL_UserInfo != null)
            showUserInfo();
    }
}
