package ir.belvivia.inet.adapter.binder
