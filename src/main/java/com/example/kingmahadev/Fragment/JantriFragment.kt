/*
 * Shows three amount grids for one game: the jantri numbers 1 to 100, then andar and bahar rows of
 * 1 to 10. All three add into one total view, and every filled cell is sent as a play. When the
 * view is created, the wallet balance is fetched into wallet asynchronously. The play button
 * compares that balance with the total and runs each grid's range check in turn. It then builds
 * one GameData per filled cell, flags the andar and bahar rows, and posts them all in a single
 * gameplay request. The button stays hidden while that request is in flight.
 */
package com.example.kingmahadev.Fragment

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.kingmahadev.Adapter.GridAdapter
import com.example.kingmahadev.Api.ApiCall
import com.example.kingmahadev.Api.gamemessage_callback
import com.example.kingmahadev.Api.walletamt
import com.example.kingmahadev.R
import com.example.kingmahadev.misc.CommonSharedPref
import com.example.kingmahadev.model.GameData
import com.example.kingmahadev.model.playgamemodel
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.HashMap

class JantriFragment : Fragment() {
    private lateinit var andarrv: RecyclerView
    private lateinit var baharrv: RecyclerView
    private lateinit var jantarirv: RecyclerView
private lateinit var amt:TextView
lateinit var play:MaterialButton
/**
 * Balance in whole units as walletcheck last reported it. Any tap before it answers compares a
 * positive total against 0.
 */
private var wallet:Int=0

    /**
     * Only the jantri adapter is a field. The andar and bahar adapters are locals captured by the
     * click listener.
     */
    var gridAdapter: GridAdapter? = null
    private var param1: String? = null
    private var param2: String? = null
private var gameid=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }

    }
    /**
     * Every row copies gameid at tap time, so this must run before play is pressed.
     */
    fun setgameid(gamid:String){
        this.gameid=gamid
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_jantri_fragemt, container, false)

        // rcv1 holds the jantri grid, rcv2 the andar row and rcv3 the bahar row.
        jantarirv = view.findViewById(R.id.rcv1)
        andarrv = view.findViewById(R.id.rcv2)
        baharrv = view.findViewById(R.id.rcv3)

        play = view.findViewById(R.id.play)
        // This is the single total view that all three adapters parse and rewrite on every edit,
        // so the layout must give it an integer starting text.
        amt = view.findViewById(R.id.amt)



        // A stored user must exist before this view is created, or the !! throws.
        var pid =CommonSharedPref(requireActivity()).getuser()!!.PId
        // The balance is fetched once per view creation and is not fetched again after a play.
        ApiCall().walletcheck(pid,object:walletamt{
            override fun onSuccess(amt: String) {
                // This amt is the callback's string, not the TextView. It must parse as a whole
                // number. Until this callback runs, wallet stays 0.
                wallet=amt.toInt()
            }

            override fun onFailure(fail: String) {
                wallet=0
                // The early return skips the toast when the fragment has no activity by the time
                // the answer arrives.
                Toast.makeText(activity ?: return,fail,Toast.LENGTH_SHORT).show()
            }

        })

        // Numbers 1..100 for the jantri grid
        val numberList = ArrayList<String>()
        for (i in 1..100) {
            numberList.add("$i")
        }
        // With 10 columns, the numbers 1..100 fill 10 rows of 10. The andar and bahar lists of
        // 1..10 each fill a single row.
        jantarirv.layoutManager = GridLayoutManager(requireActivity(), 10) // 10 columns
         // single is false here, so cells show the full numbers 1 to 100. The andar and bahar
         // adapters pass true, so their 10 shows as 0.
         gridAdapter=GridAdapter(requireActivity(),numberList,amt,false,jantarirv)
        // All three grids use the same setminmax arguments.
        gridAdapter!!.setminmax(1,300)

        gridAdapter!!.amthm.HashmapIntString()

        jantarirv.adapter = gridAdapter




        val andarList = ArrayList<String>()
        for (i in 1..10) {
            andarList.add("$i")
        }
        andarrv.layoutManager = GridLayoutManager(requireActivity(), 10) // 10 columns
        // This adapter shares amt with the jantri grid, so the total covers both grids.
        var andarAdapter=GridAdapter(requireActivity(),andarList,amt,true,andarrv)
        andarAdapter.setminmax(1,300)

        andarAdapter.amthm.HashmapIntString()
        andarrv.adapter = andarAdapter

        val baharList = ArrayList<String>()
        for (i in 1..10) {
            baharList.add("$i")
        }
        baharrv.layoutManager = GridLayoutManager(requireActivity(), 10) // 10 columns
        var baharAdapter=GridAdapter(requireActivity(),baharList,amt,true,baharrv)
        baharAdapter.setminmax(1,300)
        baharrv.adapter = baharAdapter

        var user=CommonSharedPref(requireActivity()).getuser()

        play.setOnClickListener {
            Log.d("jantari",gridAdapter!!.amthm.toString())
            Log.d("jantari_ander",andarAdapter.amthm.toString())
            Log.d("jantari_bahar",baharAdapter.amthm.toString())
            // amt is shared by all three grid adapters and must hold a whole number here. The
            // balance check runs before any min/max check.
            var totalamt = amt.text.toString().toInt()
            // An equal balance passes. For example, a wallet of 500 and a total of 500 go on to
            // the range checks.
            if(wallet>=totalamt){
                // The grids are checked in order: jantri, then andar, then bahar. The first
                // non-empty message from checkminmax is shown, and nothing is sent.
                if(gridAdapter!!.checkminmax() !="") {
                    Toast.makeText(this.activity,gridAdapter!!.checkminmax(),Toast.LENGTH_SHORT).show()

                }
                else{
                    if(andarAdapter.checkminmax() !="") {
                        Toast.makeText(this.activity,andarAdapter.checkminmax(),Toast.LENGTH_SHORT).show()
                    }
                     else {
                        if(baharAdapter.checkminmax() !="") {
                            Toast.makeText(this.activity,baharAdapter.checkminmax(),Toast.LENGTH_SHORT).show()
                        }

                         else {
                             // Collects every filled cell from all three grids. If every map is
                             // empty, the total is 0 and the checks pass, so the request goes out
                             // with an empty list.
                             var playdata = ArrayList<GameData>()

                             // HashMap iteration order is unspecified, so rows within one grid are
                             // not sorted by number. Across grids, playdata holds jantri rows,
                             // then andar rows, then bahar rows.
                             for ((key, value) in  gridAdapter!!.amthm) {
                                // The amount goes out as text. For example, the entry 7 -> 50
                                // becomes augquanti "50" with number "7".
                                var augquanti=value.toString()
                                var nocarriedforward="No"
                                // This is evaluated once per row.
                                var date = getCurrentDate()
                                // user was read when the view was created, not at tap time.
                                var Pid = user!!.PId
                                 var andarjantari="No"
                                 var pname=user.PFName
                               // patti_d repeats the player id, and patti_a repeats the amount
                               // string.
                               var patti_d = user.PId
                               var patti_a = value.toString()
                                 // Arguments follow GameData's order: andarjantari, augquanti,
                                 // nocarriedforward, date, gameid, number, patti_d, p_id, pname,
                                 // patti_a.
                                 var data=GameData(andarjantari,augquanti,nocarriedforward,date,gameid,key,patti_d,Pid,pname,patti_a)
                               playdata.add(data)
                             }



                                 // Andar keys run from "1" to "10", the same as the first ten
                                 // jantri keys, so the flag is the only thing that sets these rows
                                 // apart in the sent list.
                                 for ((key, value) in  andarAdapter.amthm) {
                                     var augquanti=value.toString()
                                     var nocarriedforward="No"
                                     var date = getCurrentDate()
                                     var Pid = user!!.PId
                                     // Andar rows differ from jantri rows only by andarjantari
                                     // being "Yes".
                                     var andarjantari="Yes"
                                     var pname=user.PFName
                                     var patti_d = user.PId
                                     var patti_a = value.toString()
                                     var data=GameData(andarjantari,augquanti,nocarriedforward,date,gameid,key,patti_d,Pid,pname,patti_a)
                                     playdata.add(data)
                                 }




                                     for ((key, value) in  baharAdapter.amthm) {
                                         var augquanti=value.toString()
                                         var date = getCurrentDate()
                                         var Pid = user!!.PId
                                         var andarjantari="No"
                                         var baharjantari="Yes"
                                         var pname=user.PFName
                                         var patti_d = user.PId
                                         var patti_a = value.toString()
                                         // This third GameData argument is the slot the other two
                                         // loops fill with nocarriedforward. Here it carries "Yes"
                                         // to mark bahar rows, while andarjantari stays "No".
                                         var data=GameData(andarjantari,augquanti,baharjantari,date,gameid,key,patti_d,Pid,pname,patti_a)
                                         playdata.add(data)
                                     }



                             // The json built here is only logged. The request sends playdata
                             // under the key "data".
                             var json = Gson().toJson(playgamemodel(playdata))
                             var hashmap  = HashMap<String,Any>()
                             // Retrofit's Gson converter writes this map as an object whose one
                             // key, "data", holds the rows, using GameData's property names as
                             // keys.
                             hashmap["data"]=playdata
                             Log.d("json_jantari",json)

                             // Hiding the button stops a second tap from sending the same rows
                             // again until this request answers.
                             play.visibility=View.GONE
                             ApiCall().gameplay(hashmap,object:gamemessage_callback(){
                                 override fun onSuccess(message: String) {
                                     // The button comes back on either outcome before the
                                     // attached-activity check, so it is restored even when no
                                     // toast can be shown.
                                     play.visibility=View.VISIBLE
                                     Toast.makeText(activity ?: return,message,Toast.LENGTH_SHORT).show()
                                 }

                                 override fun onFailure(fail: String) {
                                     play.visibility=View.VISIBLE
                                     Toast.makeText(activity ?: return,fail,Toast.LENGTH_SHORT).show()
                                 }
                             })


                         }

                     }



                }
            }


            else{
              Toast.makeText(activity,"Insufficient balance",Toast.LENGTH_SHORT).show()
            }

        }


        return view
    }

    fun getCurrentDate(): String {
        // Check if the device is running API level 26 (Android Oreo) or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val currentDateTime = LocalDateTime.now()
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            // yyyy-MM-dd gives a four-digit year, a two-digit month and a two-digit day joined by
            // hyphens, in the device's time zone.
            return currentDateTime.format(formatter)
        } else {
            // Older Android versions get an empty date
            return ""
        }
    }
    /**
     * This returns a copy with each value turned into a string, e.g. {"7"=50} becomes {"7"="50"}.
     * The receiver is not changed.
     */
    private fun HashMap<String, Int>.HashmapIntString(): HashMap<String, String> {
        val hashMap = HashMap<String, String>()

        // Iterate through the original HashMap and copy entries to the new HashMap
        for ((key, value) in this) {
            hashMap[key] = value.toString()
        }

        return hashMap
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment JantriFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            JantriFragment().apply {
                // These keys must match the ones read in onCreate.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
